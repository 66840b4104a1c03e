/*
 * Creates VolumeObservers, giving callers a non-final creation point instead of a direct
 * constructor call.
 */
package ui;

import android.content.Context;
import android.os.Handler;

public class VolumeObserverFactory {

    public VolumeObserver create(Handler handler, Context context, VolumeRatio ratio, EngineListener callback) {
        return new VolumeObserver(handler, context, ratio, callback);
    }

}
