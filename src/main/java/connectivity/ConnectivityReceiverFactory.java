/*
 * Dagger factory for ConnectivityReceiver. get() reads the Context provider on every call and
 * hands it to newInstance, so each call builds a new receiver with an empty listener list that has
 * not yet been registered.
 */
package connectivity;

import android.content.Context;

public final class ConnectivityReceiverFactory implements dagger.internal.Factory<ConnectivityReceiver> {
    public final javax.inject.Provider<Context> contextProvider;

    @SuppressWarnings("nullness")
    public ConnectivityReceiverFactory(javax.inject.Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public ConnectivityReceiver get() {
        return newInstance(contextProvider.get());
    }

    @SuppressWarnings("nullness")
    public static ConnectivityReceiverFactory create(javax.inject.Provider<Context> contextProvider) {
        return new ConnectivityReceiverFactory(contextProvider);
    }

    @SuppressWarnings("nullness")
    public static ConnectivityReceiver newInstance(Context context) {
        return new ConnectivityReceiver(context);
    }
}
