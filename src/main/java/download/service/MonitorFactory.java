/*
 * Supplies the one-argument factory function that the shared monitor holder uses to build its
 * clock from a Context.
 */
package download.service;

import android.content.Context;

import com.briridor.common.utility.VirtuosoClock;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

public final class MonitorFactory extends Lambda<VirtuosoClock> implements Function1<Context, VirtuosoClock> {
    public static final MonitorFactory INSTANCE = new MonitorFactory();

    public MonitorFactory() {
        super(1);
    }

    @Override
    public final VirtuosoClock invoke(Context context) {
        // Throws on a null context; otherwise each call creates a new VirtuosoClock.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "p0");
        return new VirtuosoClock(context);
    }
}
