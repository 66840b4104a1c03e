package connectivity;

import android.content.Context;

/**
 * Provider that creates a separate ConnectivityReceiver on every get(). Each instance registers
 * and unregisters independently.
 */
public final class ConnectivityReceiverFactory implements ts.c_2<ConnectivityReceiver> {
    public final bu.a_2<Context> contextProvider;

    @SuppressWarnings("nullness")
    public ConnectivityReceiverFactory(bu.a_2<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public ConnectivityReceiver get() {
        return newInstance(contextProvider.get());
    }

    @SuppressWarnings("nullness")
    public static ConnectivityReceiverFactory create(bu.a_2<Context> contextProvider) {
        return new ConnectivityReceiverFactory(contextProvider);
    }

    @SuppressWarnings("nullness")
    public static ConnectivityReceiver newInstance(Context context) {
        return new ConnectivityReceiver(context);
    }
}
