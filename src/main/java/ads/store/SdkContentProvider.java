package ads.store;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the download SDK's content provider. It serves the SDK database ("virtuososdk.db", the
 * file whose schema the SDK's storage layer creates and upgrades) under the provider authority:
 * the data paths of the contracts in this package (content, manifest, fragment, feed, license,
 * dremoved, dend, assetviewed, advideo, adslot, adtracking, vastad, settings, queue ...) are read
 * and written as their tables, with an optional trailing numeric id selecting one row by _id (or a
 * key and its value: license/uuid/X, content/cid/X, fragment/parent/X; see {@link #KEYS}).
 * The asset lists that the SDK queries by name (assets/root, assets/downloaded, queue/queuedAssets,
 * queueParsing ...; see {@link #VIEWS}) are views of the asset table, and a write to such a list or
 * to an asset step (queue/add, download/complete ...) followed by an asset id writes that asset's row.
 * queue/reset + mda|mad|mac|perm clears refused download permissions ({@link #RESETS}); assets/delete
 * and assets/expire mark an asset for the deleter. Every other path (dq/pause, downloads/flush ...)
 * is a signal: a write to it changes no table and is delivered to the observers registered on that uri.
 * Every write notifies the observers of the uri written.
 *
 * The subclass names the authority: {@link #providerAuthority()} returns it, and {@link #setAuthority(String)} records it
 * for code that needs it before the provider is created.
 */
public abstract class SdkContentProvider extends ContentProvider {
    private static final String TAG = "SdkContentProvider";

    /** File name of the SDK database. */
    public static final String DATABASE_NAME = "virtuososdk.db";

    /** Authority recorded by the subclass; null until a provider has been constructed. */
    private static volatile String authority;

    /** Data paths (first segments of the uri path) and the tables behind them. */
    private static final Map<String, String> TABLES = new HashMap<>();

    static {
        TABLES.put("content", "file");
        TABLES.put("manifest", "manifest");
        TABLES.put("fragment", "fragment");
        TABLES.put("feed", "feed");
        TABLES.put("settings", "settings");
        TABLES.put("backplane", "backplane");
        TABLES.put("license", "asset_keys");
        TABLES.put("dremoved", "downloadRemoved");
        TABLES.put("dend", "downloadEnd");
        TABLES.put("assetviewed", "assetViewed");
        TABLES.put("advideo", "adfiles");
        TABLES.put("adslot", "adslots");
        TABLES.put("adtracking", "adTracking");
        TABLES.put("vastad", "adverts");
        TABLES.put("adimpression", "adResponses");
        TABLES.put("adfiles", "adfiles");
        TABLES.put("queue", "assetQueue");
        TABLES.put("queueStatus", "queueStatus");
        TABLES.put("playlistControl", "playlistControl");
        TABLES.put("silentupdate", "file"); // internal/silentupdate/<id>: an asset row written by the SDK itself
        // internal/<step>/<id>: the asset row as the SDK's update, downloader and parser write it
        for (String step : new String[]{"update", "downloaderupdate", "downloadersilentupdate", "parserupdate", "parsecomplete"}) {
            TABLES.put(step, "file");
        }
    }

    /** The assets still held: neither removed nor expired (errorType 11, or contentState 3 as assets/expire marks it). */
    private static final String HELD = "removed=0 AND errorType<>11 AND contentState<>3";

    /** The download queue: held assets that joined it (pending), neither parsing, held back nor downloaded. */
    private static final String QUEUED = HELD + " AND pending=1 AND errorType NOT IN (-3,-2,0,10)";

    /**
     * The asset lists of the asset table ("file") by path ("internal/" and a queue's "rpq" suffix left out): the
     * rows of each. Download states (errorType): -3/-2 waiting for / in the manifest parse, 0 parsed and held back
     * from the queue, 10 downloaded, 11 expired.
     */
    private static final Map<String, String> VIEWS = new HashMap<>();
    /** The order of a list's rows when the caller gives none. */
    private static final Map<String, String> ORDERS = new HashMap<>();

    static {
        VIEWS.put("assets/root", HELD); // the expired ones are listed apart
        VIEWS.put("assets/downloaded", HELD + " AND errorType=10");
        VIEWS.put("assets/expiredAssets", "errorType=11 OR contentState=3");
        VIEWS.put("assets/deferred", HELD + " AND errorType=0");
        VIEWS.put("queue/queuedAssets", QUEUED);
        // the next to download: not stopped by its error count (errorCount>2), a refused permission or an unready pelvara
        VIEWS.put("download/next", QUEUED + " AND errorCount<=2 AND downloadPermissionCode NOT IN (-61,-62,-64)"
                + " AND NOT (pelvara=1 AND pelvaRaReady=0)");
        VIEWS.put("queueParsing", HELD + " AND errorType IN (-3,-2)");
        ORDERS.put("queue/queuedAssets", "queuePosition ASC, _id ASC");
        ORDERS.put("download/next", "queuePosition ASC, _id ASC");
        ORDERS.put("queueParsing", "creationTime ASC");
    }

    /**
     * queue/reset + mda, mad, mac or perm: the assets that a refused download permission held back (-61, -62, -64;
     * perm: any refusal) lose the refusal and its error count, so the queue offers them for a new request.
     */
    private static final Map<String, String> RESETS = new HashMap<>();

    static {
        RESETS.put("queue/resetmda", "-61");
        RESETS.put("queue/resetmad", "-62");
        RESETS.put("queue/resetmac", "-64");
        RESETS.put("queue/resetperm", "-61,-62,-64,-300");
    }

    /** Steps of one asset, written as its row: path/&lt;id&gt;. */
    private static final List<String> ROW_WRITES = java.util.Arrays.asList("assets/update", "assets/root",
            "queue/add", "download/complete", "download/error", "download/maxerror");

    private SQLiteDatabase database;

    /** Records the provider authority. */
    public static void setAuthority(String providerAuthority) {
        authority = providerAuthority;
    }

    /** The authority recorded by {@link #setAuthority(String)}, or null. */
    public static String getAuthority() {
        return authority;
    }

    /** The authority that this provider serves. */
    public abstract String providerAuthority();

    @Override
    public boolean onCreate() {
        if (authority == null) {
            authority = providerAuthority();
        }
        return true;
    }

    /**
     * Opens the SDK database on first use. Returns null when it cannot be opened, and the call is
     * answered as if no row matched.
     */
    protected synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            Context context = getContext();
            if (context == null) {
                return null;
            }
            try {
                // through the SDK's schema helper, which creates and upgrades the tables
                app.storage2.CacheDatabase.init(context, providerAuthority());
                app.storage2.CacheDatabase.getConnection().ensureOpen();
                database = app.storage2.CacheDatabase.getDatabase();
            } catch (SQLiteException e) {
                Log.e(TAG, "Cannot open " + DATABASE_NAME, e);
                return null;
            }
        }
        return database;
    }

    /** The table behind a data uri, or null for a signal uri. */
    protected String tableFor(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            return null;
        }
        String first = segments.get(0);
        if ("internal".equals(first) && segments.size() > 1) {
            first = segments.get(1);
            return segments.size() == 2 || isId(segments.get(2)) ? TABLES.get(first) : null;
        }
        // assets/update/<id> (the client-editable fields), queue/add/<id>, download/complete/<id> ...: one asset row
        if (segments.size() == 3 && isId(segments.get(2)) && ROW_WRITES.contains(viewName(uri))) {
            return TABLES.get("content");
        }
        // A data path is the table alone, the table followed by a row id, or the table's rows of one KEY's VALUE.
        if (segments.size() == 1 || (segments.size() == 2 && isId(segments.get(1))) || keyColumn(uri) != null) {
            return TABLES.get(first);
        }
        return null;
    }

    /** The path of a uri without "internal/", a trailing row id and a queue's "rpq" suffix: the name of an asset list. */
    private static String viewName(Uri uri) {
        List<String> segments = new java.util.ArrayList<>(uri.getPathSegments());
        if (!segments.isEmpty() && "internal".equals(segments.get(0))) segments.remove(0);
        if (!segments.isEmpty() && isId(segments.get(segments.size() - 1))) segments.remove(segments.size() - 1);
        String name = TextUtils.join("/", segments);
        return name.endsWith("rpq") ? name.substring(0, name.length() - 3) : name;
    }

    private static boolean isId(String segment) {
        return TextUtils.isDigitsOnly(segment) && !segment.isEmpty();
    }

    /**
     * "table/KEY/VALUE" uris: the rows whose KEY column is VALUE. license/uuid/VALUE: the licence store's keys of one
     * asset; content/cid/VALUE: the asset of that uuid; fragment/parent/VALUE: the segments of the asset of that uuid.
     */
    private static final Map<String, String> KEYS = new HashMap<>();

    static {
        KEYS.put("uuid", "uuid");
        KEYS.put("cid", "uuid");
        KEYS.put("parent", "parentUuid");
    }

    /** The KEY column of a "table/KEY/VALUE" uri, or null. */
    private static String keyColumn(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() == 3 ? KEYS.get(segments.get(1)) : null;
    }

    /** The selection's arguments, with the VALUE of a "table/KEY/VALUE" uri first. */
    private static String[] withKeyValue(Uri uri, String[] selectionArgs) {
        if (keyColumn(uri) == null) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = uri.getLastPathSegment();
        if (count > 0) System.arraycopy(selectionArgs, 0, args, 1, count);
        return args;
    }

    /** The selection narrowed to the row id (or the KEY's VALUE) at the end of the uri, when there is one. */
    private static String withId(Uri uri, String selection) {
        if (keyColumn(uri) != null) {
            String byKey = keyColumn(uri) + "=?";
            return TextUtils.isEmpty(selection) ? byKey : byKey + " AND (" + selection + ")";
        }
        String last = uri.getLastPathSegment();
        if (last == null || !isId(last)) {
            return selection;
        }
        String byId = "_id=" + Long.parseLong(last);
        return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
    }

    private void notifyChange(Uri uri) {
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(uri, null);
        }
    }

    /** The queue changed: its observers (the download service, the client's queue observers) look again. */
    private void notifyQueue(Uri uri) {
        notifyChange(Uri.parse("content://" + uri.getAuthority() + "/queue/queuedAssets"));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = tableFor(uri);
        // advideo/next: the next ad media file still to be fetched (pending), oldest first
        boolean next = table == null && uri.getPathSegments().size() == 2 && "advideo".equals(uri.getPathSegments().get(0))
                && "next".equals(uri.getLastPathSegment());
        if (next) table = TABLES.get("advideo");
        // an asset list: its rows, narrowed by the caller's selection, in queue order for the queue, oldest first to parse
        String view = table == null ? VIEWS.get(viewName(uri)) : null;
        if (view != null) {
            table = TABLES.get("content");
            selection = TextUtils.isEmpty(selection) ? view : "(" + view + ") AND (" + selection + ")";
            if (TextUtils.isEmpty(sortOrder)) sortOrder = ORDERS.get(viewName(uri));
        }
        SQLiteDatabase db = table != null ? getDatabase() : null;
        if (db == null) {
            return null;
        }
        try {
            Cursor cursor = next ? db.query(table, projection, "pending=1", null, null, null, "_id ASC", "1")
                    : db.query(table, projection, withId(uri, selection), withKeyValue(uri, selectionArgs), null, null, sortOrder);
            Context context = getContext();
            if (context != null) {
                cursor.setNotificationUri(context.getContentResolver(), uri);
            }
            return cursor;
        } catch (SQLiteException e) {
            Log.w(TAG, "Query failed for " + uri + ": " + e.getMessage());
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        String table = tableFor(uri);
        if (table == null) {
            return null;
        }
        String last = uri.getLastPathSegment();
        String kind = last != null && isId(last) ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/";
        return kind + providerAuthority() + "." + table;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = tableFor(uri);
        if (table == null) {
            notifyChange(uri);
            return uri;
        }
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return null;
        }
        try {
            long rowId = db.insertOrThrow(table, null, values);
            notifyChange(uri);
            return ContentUris.withAppendedId(uri, rowId);
        } catch (SQLiteException e) {
            Log.w(TAG, "Insert failed for " + uri + ": " + e.getMessage());
            return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = tableFor(uri);
        if (table == null) {
            String refusals = RESETS.get(viewName(uri));
            int changed = refusals != null ? resetPermissions(refusals) : markForDeletion(uri, values);
            notifyChange(uri);
            if (refusals != null && changed > 0) notifyQueue(uri);
            return changed;
        }
        SQLiteDatabase db = getDatabase();
        if (db == null || values == null || values.size() == 0) {
            return 0;
        }
        try {
            String step = viewName(uri);
            if (step.startsWith("download/")) values = new ContentValues(values); // the caller's values stay as given
            if ("download/complete".equals(step)) {        // the download ended: the asset is downloaded
                values.put("errorType", 10);
                values.put("pending", 0);
                if (values.get("completeTime") == null) values.put("completeTime", System.currentTimeMillis() / 1000);
            } else if (step.startsWith("download/") && step.endsWith("error")) { // one more failed attempt
                Long errors = values.getAsLong("errorCount");
                if (errors == null) errors = storedErrorCount(db, table, withId(uri, selection), withKeyValue(uri, selectionArgs));
                values.put("errorCount", errors + 1);
            }
            int count = db.update(table, values, withId(uri, selection), withKeyValue(uri, selectionArgs));
            if (count > 0) {
                notifyChange(uri);
                if (step.startsWith("queue/") || step.startsWith("download/")) notifyQueue(uri);
            }
            return count;
        } catch (SQLiteException e) {
            Log.w(TAG, "Update failed for " + uri + ": " + e.getMessage());
            return 0;
        }
    }

    /** The error count stored in the first row matched, or 0. */
    private static long storedErrorCount(SQLiteDatabase db, String table, String where, String[] args) {
        Cursor c = db.query(table, new String[]{"errorCount"}, where, args, null, null, null, "1");
        try {
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    /** Clears the refusals with these permission codes from the assets not removed. Returns the rows changed. */
    private int resetPermissions(String codes) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return 0;
        }
        ContentValues reset = new ContentValues();
        reset.put("downloadPermissionCode", -1);
        reset.put("errorCount", 0);
        return db.update(TABLES.get("content"), reset, "removed=0 AND downloadPermissionCode IN (" + codes + ")", null);
    }

    /**
     * assets/delete/&lt;id&gt; (delete_reason 0: the user's, 1: marked deleted elsewhere) and assets/expire/&lt;id&gt;:
     * the asset's row is marked for the asset deleter (contentState 1 user, 2 remote, 3 expired; an expired one, not
     * removed yet, also takes the download state 11) and the delete work is enqueued, which removes its files (and the
     * row of a deleted asset, even one whose expiry removed its files). Returns the rows marked.
     */
    private int markForDeletion(Uri uri, ContentValues values) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() != 3 || !"assets".equals(segments.get(0)) || !isId(segments.get(2))) {
            return 0;
        }
        Integer reason = values == null ? null : values.getAsInteger("delete_reason");
        int state = "expire".equals(segments.get(1)) ? 3 : "delete".equals(segments.get(1)) ? (reason != null && reason == 1 ? 2 : 1) : 0;
        SQLiteDatabase db = state == 0 ? null : getDatabase();
        if (db == null) {
            return 0;
        }
        ContentValues marked = new ContentValues();
        marked.put("contentState", state);
        if (state == 3) marked.put("errorType", 11);
        int count = db.update(TABLES.get("content"), marked, withId(uri, state == 3 ? "removed=0" : null), null);
        if (count > 0) {
            new app.work.WorkScheduler().enqueueAssetDelete();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = tableFor(uri);
        if (table == null) {
            notifyChange(uri);
            return 0;
        }
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return 0;
        }
        try {
            int count = db.delete(table, withId(uri, selection), withKeyValue(uri, selectionArgs));
            if (count > 0) {
                notifyChange(uri);
            }
            return count;
        } catch (SQLiteException e) {
            Log.w(TAG, "Delete failed for " + uri + ": " + e.getMessage());
            return 0;
        }
    }
}
