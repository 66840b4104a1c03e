/*
 * Builds content URIs for a provider whose authority is the application's package name plus
 * .VirtuosoWorkManager, one URI per path such as ad processing, rescheduling, requests, DRM,
 * expiry and the sync lock. Each method derives the authority afresh from the given context and
 * appends a fixed path.
 */
package ads.store;

import android.content.Context;
import android.net.Uri;

public final class WorkManagerUris {

    public static final Uri getProcessUri(Context ctx) {
        // Uses the application context's package name, so any context from the same app yields the
        // same authority.
        String authority = ctx.getApplicationContext().getPackageName() + ".VirtuosoWorkManager";
        return Uri.parse("content://" + authority + "/ad_process");
    }

    /**
     * Same authority as getProcessUri, with path ad_resched.
     */
    public static final Uri getReschedUri(Context ctx) {
        String authority = ctx.getApplicationContext().getPackageName() + ".VirtuosoWorkManager";
        return Uri.parse("content://" + authority + "/ad_resched");
    }

    public static final Uri getBackgroundRequestUri(Context ctx) {
        String authority = ctx.getApplicationContext().getPackageName() + ".VirtuosoWorkManager";
        return Uri.parse("content://" + authority + "/background_request");
    }

    public static final Uri getAssetsViewedRequestUri(Context ctx) {
        String authority = ctx.getApplicationContext().getPackageName() + ".VirtuosoWorkManager";
        return Uri.parse("content://" + authority + "/assets_viewed_request");
    }

    /**
     * Path backplane_sync under the shared authority.
     */
    public static final Uri getBackplaneSyncUri(Context ctx) {
        String authority = ctx.getApplicationContext().getPackageName() + ".VirtuosoWorkManager";
        return Uri.parse("content://" + authority + "/backplane_sync");
    }

    public static final Uri getDownloadEndRequestUri(Context ctx) {
        String authority = ctx.getApplicationContext().getPackageName() + ".VirtuosoWorkManager";
        return Uri.parse("content://" + authority + "/download_end_request");
    }

    public static final Uri getDownloadRemovedRequestUri(Context ctx) {
        String authority = ctx.getApplicationContext().getPackageName() + ".VirtuosoWorkManager";
        return Uri.parse("content://" + authority + "/download_removed_request");
    }

    /**
     * Path drm under the shared authority.
     */
    public static final Uri getDrmUri(Context ctx) {
        String authority = ctx.getApplicationContext().getPackageName() + ".VirtuosoWorkManager";
        return Uri.parse("content://" + authority + "/drm");
    }

    public static final Uri getExpiryUri(Context ctx) {
        String authority = ctx.getApplicationContext().getPackageName() + ".VirtuosoWorkManager";
        return Uri.parse("content://" + authority + "/expiry");
    }

    public static final Uri getPlaylistProcessUri(Context ctx) {
        String authority = ctx.getApplicationContext().getPackageName() + ".VirtuosoWorkManager";
        return Uri.parse("content://" + authority + "/playlist_process");
    }

    public static final Uri getSyncLockUri(Context ctx) {
        String authority = ctx.getApplicationContext().getPackageName() + ".VirtuosoWorkManager";
        return Uri.parse("content://" + authority + "/sync_lock");
    }
}
