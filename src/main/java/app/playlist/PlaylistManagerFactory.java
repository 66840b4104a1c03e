/*
 * Creates PlaylistDatabase instances for dependency injection from four providers. The constructor
 * and create only store the providers and resolve nothing. Each get call reads every provider once
 * and passes the values, in order, to newInstance, so every call yields a new PlaylistDatabase.
 */
package app.playlist;

import android.content.Context;

import javax.inject.Provider;
import download.service.Monitor;
import fs.SyncEventListener;
import dagger.internal.Factory;

public final class PlaylistManagerFactory implements Factory<PlaylistDatabase> {
    public final Provider<Context> contextProvider;

    public final Provider<String> nameProvider;

    public final Provider<SyncEventListener> storeProvider;

    public final Provider<Monitor> settingsProvider;

    public PlaylistManagerFactory(Provider<Context> contextProvider,
        Provider<String> nameProvider, Provider<SyncEventListener> storeProvider,
        Provider<Monitor> settingsProvider) {
        this.contextProvider = contextProvider;
        this.nameProvider = nameProvider;
        this.storeProvider = storeProvider;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public PlaylistDatabase get() {
        // The provider values are fetched at call time, so each database gets whatever the
        // providers return at that moment.
        return newInstance(contextProvider.get(), nameProvider.get(), storeProvider.get(), settingsProvider.get());
    }

    public static PlaylistManagerFactory create(Provider<Context> contextProvider,
        Provider<String> nameProvider, Provider<SyncEventListener> storeProvider,
        Provider<Monitor> settingsProvider) {
        return new PlaylistManagerFactory(contextProvider, nameProvider, storeProvider, settingsProvider);
    }

    /**
     * Lets callers build a database directly from ready values without going through providers.
     */
    public static PlaylistDatabase newInstance(Context context, String clientName,
        SyncEventListener storeListener, Monitor settings) {
        return new PlaylistDatabase(context, clientName, storeListener, settings);
    }
}
