/*
 * Dagger factory that makes a PowerMonitor from the injected Context. get() reads the provider on
 * every call and passes the Context to newInstance, so each call returns a new PowerMonitor rather
 * than a shared one.
 */
package connectivity;

import android.content.Context;

public final class ConnectivityMonitorFactory implements dagger.internal.Factory<PowerMonitor> {
    public final javax.inject.Provider<Context> contextProvider;

    public ConnectivityMonitorFactory(javax.inject.Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public PowerMonitor get() {
        return newInstance(contextProvider.get());
    }

    public static ConnectivityMonitorFactory create(javax.inject.Provider<Context> contextProvider) {
        return new ConnectivityMonitorFactory(contextProvider);
    }

    public static PowerMonitor newInstance(Context context) {
        return new PowerMonitor(context);
    }
}
