package connectivity;

import android.content.Context;

/**
 * Provider that builds a new PowerMonitor from the supplied context on every get(); nothing is
 * cached between calls.
 */
public final class ConnectivityMonitorFactory implements ts.c_2<PowerMonitor> {
    public final bu.a_2<Context> contextProvider;

    public ConnectivityMonitorFactory(bu.a_2<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public PowerMonitor get() {
        return newInstance(contextProvider.get());
    }

    public static ConnectivityMonitorFactory create(bu.a_2<Context> contextProvider) {
        return new ConnectivityMonitorFactory(contextProvider);
    }

    public static PowerMonitor newInstance(Context context) {
        return new PowerMonitor(context);
    }
}
