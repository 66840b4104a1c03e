/*
 * Hands out the DownloadStore instance that the shared StoreHolder returns for a given context.
 */
package app.download3;

import android.content.Context;

public final class CacheProvider {

    private final static DownloadStore.StoreHolder storeHolder = DownloadStore.StoreHolder;

    public static DownloadStore getCache(Context context) {
        return storeHolder.getInstance(context);
    }
}
