package app.delete;

import android.text.TextUtils;

import java.io.File;

import app.injection.DatabaseHolder;

/**
 * When a downloaded asset expires (times in seconds): at the end of its availability window, a
 * given time after its download completed (expire after download, ead) and a given time after it
 * was first played (expire after play, eap), whichever comes first. A negative ead or eap, and an
 * end window of 0 or less, set no limit.
 */
public class ExpiryCalculator {

    /** The result of {@link #evaluate}: the asset may be played. */
    public static final int VALID = 0;
    /** The result of {@link #evaluate}: the availability window has not started yet. */
    public static final int NOT_YET_AVAILABLE = 1;
    /** The result of {@link #evaluate}: the downloaded file is missing. */
    public static final int FILE_MISSING = 2;
    /** The result of {@link #evaluate}: the asset has expired. */
    public static final int EXPIRED = 4;

    /** The expiry time of the asset, or Long.MAX_VALUE when nothing limits it. */
    public static long getExpiryTime(long ead, long eap, long endWindow, long completeTime, long firstPlayTime) {
        long expiry = Long.MAX_VALUE;
        if (endWindow > 0) {
            expiry = endWindow;
        }
        if (ead >= 0 && completeTime > 0) {
            expiry = Math.min(expiry, completeTime + ead);
        }
        if (eap >= 0 && firstPlayTime > 0) {
            expiry = Math.min(expiry, firstPlayTime + eap);
        }
        return expiry;
    }

    /**
     * Checks an asset against the trusted clock: {@link #EXPIRED} once its expiry time has come,
     * {@link #NOT_YET_AVAILABLE} before its start window, {@link #FILE_MISSING} when a file path
     * is given but no file is there, else {@link #VALID}.
     */
    public int evaluate(long ead, long eap, long startWindow, long endWindow, long completeTime, long firstPlayTime,
                        int assetState, String filePath) {
        long now = new DatabaseHolder().getDatabase().getCurrentTime();
        if (now >= getExpiryTime(ead, eap, endWindow, completeTime, firstPlayTime)) {
            return EXPIRED;
        }
        if (startWindow > 0 && now < startWindow) {
            return NOT_YET_AVAILABLE;
        }
        if (!TextUtils.isEmpty(filePath) && !new File(filePath).exists()) {
            return FILE_MISSING;
        }
        return VALID;
    }

    /**
     * The download state to evaluate a row with: a row whose stored size has reached its content
     * length (both known) counts as downloaded (state 10), whatever state was stored; else the
     * stored state stands.
     */
    public int resolveState(int assetState, double actualSize, double contentLength) {
        if (actualSize > 0 && contentLength > 0 && actualSize >= contentLength) {
            return 10;
        }
        return assetState;
    }

    /**
     * The {@link #evaluate} result for the stored asset of this uuid (the local proxy checks it
     * before serving the asset), or -1 when no such asset is stored.
     */
    public int getExpiryState(String uuid) {
        android.content.Context context = com.briridor.virtuososdk.utility.CommonUtil.getContext();
        android.net.Uri uri = ads.store.ContentColumns.ContentUris2.contentUri(
                com.briridor.virtuososdk.utility.CommonUtil.getAuthority(context));
        android.database.Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, new String[]{"ead", "eap", "startWindow", "endWindow",
                    "completeTime", "firstPlayTime", "errorType", "expectedSize", "contentLength", "filePath"},
                    "uuid=?", new String[]{uuid}, null);
            if (c == null || !c.moveToFirst()) {
                return -1;
            }
            int state = resolveState(c.getInt(6), c.getDouble(7), c.getDouble(8));
            return evaluate(c.getLong(0), c.getLong(1), c.getLong(2), c.getLong(3), c.getLong(4), c.getLong(5),
                    state, c.getString(9));
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
