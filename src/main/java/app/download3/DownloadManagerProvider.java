/*
 * Returns the DownloadManager that the shared holder keeps for a context; the holder's getInstance
 * rejects a null context before looking it up.
 */
package app.download3;

import android.content.Context;

public final class DownloadManagerProvider {

    private final static DownloadManager.DownloadManagerHolder instance = DownloadManager.Companion;

    public static DownloadManager getDownloadManager(Context context) {
        return instance.getInstance(context);
    }
}
