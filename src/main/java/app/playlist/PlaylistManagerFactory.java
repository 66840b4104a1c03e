package app.playlist;

import android.content.Context;

import bu.a_2;
import download.service.Monitor;
import events.SyncEventListener;
import ts.c_2;

/**
 * Every get() resolves all four providers again and builds a new PlaylistDatabase. Nothing is
 * cached.
 */
public final class PlaylistManagerFactory implements c_2 {
    public final a_2<Context> contextProvider;

    public final a_2<String> nameProvider;

    public final a_2<SyncEventListener> storeProvider;

    public final a_2<Monitor> settingsProvider;

    public PlaylistManagerFactory(a_2<Context> contextProvider,
        a_2<String> nameProvider, a_2<SyncEventListener> storeProvider,
        a_2<Monitor> settingsProvider) {
        this.contextProvider = contextProvider;
        this.nameProvider = nameProvider;
        this.storeProvider = storeProvider;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public PlaylistDatabase get() {
        return newInstance(contextProvider.get(), nameProvider.get(), storeProvider.get(), settingsProvider.get());
    }

    public static PlaylistManagerFactory create(a_2<Context> contextProvider,
        a_2<String> nameProvider, a_2<SyncEventListener> storeProvider,
        a_2<Monitor> settingsProvider) {
        return new PlaylistManagerFactory(contextProvider, nameProvider, storeProvider, settingsProvider);
    }

    /**
     * Builds the database directly from resolved values, with no providers involved.
     */
    public static PlaylistDatabase newInstance(Context context, String clientName,
        SyncEventListener storeListener, Monitor settings) {
        return new PlaylistDatabase(context, clientName, storeListener, settings);
    }
}
