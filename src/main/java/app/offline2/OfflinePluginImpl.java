package app.offline2;

import android.content.Context;

/**
 * The OfflinePlugin that Koin builds (app.di2.ChromeCastServiceFactory) from the application
 * context; all of its behaviour is OfflinePlugin's.
 */
public final class OfflinePluginImpl extends OfflinePlugin {

    public OfflinePluginImpl(Context context) {
        super(context);
    }
}
