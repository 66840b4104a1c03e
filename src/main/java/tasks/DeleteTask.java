package tasks;

import android.util.Log;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.briridor.common.utility.Logger;

import app.work.WorkScheduler;
import fs.DownloadMonitor;

/**
 * The work of a downloads flush (ContentProviderAssetStore.flushDownloads), run on the flush
 * thread between the /downloads/flush and /downloads/flush_complete notifications:
 * <ul>
 * <li>deleteAssets: every asset that is not removed yet is marked for an internal deletion
 * (contentState 4, which the asset deleter picks up and reports as an internal change), the
 * download queue is emptied and a deletion pass is scheduled;</li>
 * <li>resetAssets: the stored download permissions of the assets are cleared and the queue's
 * permissions are reset, so each asset asks for permission again.</li>
 * </ul>
 * With neither flag nothing is changed: the flush notifications alone stop the downloads.
 */
public final class DeleteTask {

    public final boolean deleteAssets;
    public final boolean resetAssets;
    /** The download settings that the flush runs under. */
    public final DownloadMonitor settings;
    public Context context;
    public String authority;

    public DeleteTask(boolean deleteAssets, boolean resetAssets, DownloadMonitor settings) {
        this.deleteAssets = deleteAssets;
        this.resetAssets = resetAssets;
        this.settings = settings;
    }

    /** Sets the context and the provider authority of the asset tables. */
    public DeleteTask prepare(Context context, String authority) {
        this.context = context;
        this.authority = authority;
        return this;
    }

    /** Runs the flush on the calling thread; failures are logged. */
    public void execute() {
        if (context == null || authority == null) {
            Logger.warn("Flush of downloads without a context or authority: nothing done");
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri content = Uri.parse("content://" + authority + "/content");
        try {
            if (deleteAssets) {
                ContentValues marked = new ContentValues();
                marked.put("contentState", 4);
                int rows = resolver.update(content, marked, "removed=0", null);
                resolver.delete(Uri.parse("content://" + authority + "/queue"), null, null);
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.debug("Flush marked " + rows + " assets for deletion");
                }
                new WorkScheduler().enqueueAssetDelete();
            }
            if (resetAssets) {
                ContentValues cleared = new ContentValues();
                cleared.putNull("downloadPermissionResponse");
                resolver.update(content, cleared, "removed=0", null);
                resolver.update(Uri.parse("content://" + authority + "/queue/resetperm"), new ContentValues(), null, null);
            }
        } catch (Exception e) {
            Logger.warn("Flush of downloads failed: " + e.getMessage(), e);
        }
    }
}
