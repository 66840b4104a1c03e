/*
 * Owns the app's single SQLite database and the storage folders derived from it. init builds one
 * shared CacheDatabase. Its constructor records the authority, opens the database through
 * DatabaseConnection, reads the destination path from the settings table, and points the
 * FileMonitor at the root, media and keystore paths derived from that path. DatabaseConnection
 * wraps a SQLiteOpenHelper and keeps the open handle in a static field. It guards access with one
 * static ReentrantLock, taken by acquireDatabase and dropped by release, and closes the database
 * from a main-thread timer once a close has been scheduled. SchemaHelper creates, upgrades and
 * downgrades the schema one version step at a time, and copies registry and backplane rows to JSON
 * files before those tables are dropped.
 */
package app.storage2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.briridor.virtuososdk.utility.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import connectivity.FileMonitor;

import okhttp3.internal.io.FileSystem;

import org.json.JSONObject;

import okio.BufferedSink;
import okio.Okio;

import ads.store.ContentSettings;
import ads.store.QueueParser;

/**
 * Process-wide holder for the database connection, the shared lock and the storage configuration.
 * Everything except the FileMonitor and the connection is static, so all callers see the same
 * handle and lock whether or not they go through getInstance.
 */
public class CacheDatabase {

    /**
     * Singleton FileMonitor taken in the constructor. configureStorage stops it and re-targets it
     * whenever the storage location is applied.
     */
    public FileMonitor settings;
    /**
     * Connection created by the constructor. getConnection hands it out through the singleton and
     * returns null until init has run.
     */
    public DatabaseConnection connection = null;

    /**
     * One lock shared by every DatabaseConnection and by closeDatabase. It is reentrant, so a
     * thread that calls acquireDatabase twice keeps it until it has called release twice.
     */
    public static Lock lock = new ReentrantLock();
    public static CacheDatabase instance;
    /**
     * Static handle written by ensureOpen through setDatabase. After closeDatabase it still points
     * at the closed handle, which is why every open check tests isOpen as well as null.
     */
    public static SQLiteDatabase database;
    /**
     * Static even though the constructor writes it through this. Upgrade step 4 reads it through
     * getPath to stamp clientAuthority on existing file rows, so it must be set before the
     * connection opens the database.
     */
    public static String path;

    public static String[] getBackplaneColumnNames() {
        return backplaneColumnNames();
    }

    /**
     * Builds a new array on each call, so a caller may change its copy. backupBackplaneSettings
     * reads the query result by position, so entry 0 must stay backplaneMdd, entry 29 must stay
     * appLaunchLastTimestamp, and so on. Reordering this list changes which JSON key each value is
     * written under.
     */
    public static final String[] backplaneColumnNames() {
        return new String[]{"backplaneMdd", "backplaneMoff", "backplaneEap", "backplaneEad", "download_enabled",
                "backplaneUsedMdd", "backplaneDevice", "backplaneExternalDevice", "backplaneUser", "backplaneNickname",
                "propertyRegId", "registration_status", "last_authentication", "publicKey", "privateKey",
                "backplaneUrl", "disabled", "propertyAppVersion", "propertySenderId", "backplaneMpd", "licenseKey",
                "licenseSig", "backplaneMda", "backplaneMad", "backplaneMca", "startup_time",
                "requirePermisionOnQueued", "appLaunchFrequency", "appLaunchCount", "appLaunchLastTimestamp"};
    }


    /**
     * The order of steps matters. The authority is stored first, then the connection opens and
     * possibly migrates the database, and only then is the settings row read under the lock. The
     * storage location is applied last, outside the lock.
     */
    public CacheDatabase(Context context, String authority) {
        // Must run before the DatabaseConnection is created. The connection constructor opens the
        // database, and upgrade step 4 reads getPath while it runs.
        this.path = authority;
        connection = new DatabaseConnection(context);
        settings = FileMonitor.getInstance();
        // acquireDatabase takes the shared lock and returns with it still held. The release in the
        // finally block is the matching unlock, and it runs even if the query throws.
        SQLiteDatabase db = connection.acquireDatabase();
        Cursor c = null;
        String destination_folder = null;
        try
        {
            // read the destination path from the settings table
            c = db.query("settings", new String[]{"destinationPath"}, null, null, null, null, null);
            // Only the first settings row is read. With no rows, or a missing table (whose
            // exception is swallowed), destination_folder stays null.
            if (c != null && c.moveToFirst()) {
                destination_folder = c.getString(0);
            }
        }
        catch(Exception e)
        {
            // trap an exception initializing lets ensure we close everything off
        }
        finally
        {
            if (c != null && !c.isClosed())
                c.close();
            // Releases the lock taken by acquireDatabase. Without it, every other thread calling
            // acquireDatabase would block for good.
            connection.release();
        }
        // A null destination falls back to "/". The storage paths are then derived from that root
        // by the path helpers.
        configureStorage(context, destination_folder != null ? destination_folder : "/");
    }

    /**
     * Synchronized on the class, so threads racing through here build only one instance. Calls
     * after the first are ignored, so the authority from the first call is the one that stays in
     * path.
     */
    public static synchronized void init(Context context, String authority) {
        if (instance == null) {
            instance = new CacheDatabase(context,authority);
        }
    }

    /**
     * Returns its argument so ensureOpen can store and use the handle in one expression. The
     * handle lands in the static field that is shared by every connection.
     */
    public static SQLiteDatabase setDatabase(SQLiteDatabase db)
    {
        database = db;
        return db;
    }

    public static String getPath() {
        return path;
    }

    /**
     * Returns null until init has created the instance, so callers reached before initialisation
     * must check for null.
     */
    public static DatabaseConnection getConnection() {
        return instance != null ? instance.connection : null;
    }

    public static Lock getLock() {
        return lock;
    }

    public static CacheDatabase getInstance() {
        return instance;
    }

    public static SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Applies a storage location to the FileMonitor. A location that carries the ContentSettings
     * marker prefix has the prefix stripped and sets isEmbedded. That flag is passed with the
     * stripped location to each of the three path lookups.
     */
    public void configureStorage(Context c, String storage)
    {
        boolean isEmbedded = false;
        if (ContentSettings.hasMarkerPrefix(storage))
        {
            isEmbedded = true;
            storage = ContentSettings.stripMarkerPrefix(storage);
        }
        // Stops every existing watch before the new paths are registered, so a second call leaves
        // no watches on the old location.
        settings.stopAll();
        // The root, media and keystore paths are each derived from the same location string and
        // embedded flag.
        settings.watchPath(CommonUtil.StoragePaths.getRootPath(c, storage, isEmbedded),
                CommonUtil.StoragePaths.getMediaPath(c, storage, isEmbedded),
                CommonUtil.StoragePaths.getKeystorePath(c, storage, isEmbedded));
    }




    // DatabaseConnection class for managing our single connection to the database
    public static class DatabaseConnection {

        public SchemaHelper helper = null;
        /**
         * Bound to the main looper, so idleCloser runs on the main thread. When it closes the
         * database, closeDatabase waits there for the shared lock until any worker holding it
         * calls release.
         */
        public Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Idle timer body. If a close was scheduled when it fires, it closes the database and does
         * not repost itself. Otherwise it reposts itself for another full delay. acquireDatabase
         * later restarts the cycle through resetIdleTimer.
         */
        public Runnable idleCloser = new Runnable() {
            @Override
            public void run() {
                if (closeScheduled) {
                    closeDatabase();
                } else {
                    handler.postDelayed(idleCloser, IDLE_CLOSE_DELAY_MS);
                }
            }
        };

        /**
         * Arms the idle close. setCloseScheduled sets it, and every resetIdleTimer call clears it,
         * so any acquireDatabase between scheduling and the timer firing cancels the pending
         * close.
         */
        public boolean closeScheduled = false;
        /**
         * 1000 * 60 * 10 = 600000 ms, which is ten minutes between idle checks.
         */
        private static final long IDLE_CLOSE_DELAY_MS = 1000 * 60 * 10;

        /**
         * Builds the helper, starts the idle cycle, then opens the database at once. Opening may
         * run onCreate, onUpgrade or onDowngrade on the calling thread before the constructor
         * returns.
         */
        public DatabaseConnection(Context c) {
            helper = new SchemaHelper(c);
            resetIdleTimer();
            ensureOpen();
        }

        /**
         * Synchronized on this connection object, not on the shared lock. It opens a new handle
         * only when the static one is missing or closed, so repeated calls reuse an open database.
         */
        public final synchronized void ensureOpen()
        {
            if ((getDatabase() == null || !getDatabase().isOpen())) {
                // getWritableDatabase is where the helper checks the stored schema version and
                // calls onCreate, onUpgrade or onDowngrade before returning.
                setDatabase(helper.getWritableDatabase());
            }
        }

        /**
         * Restarts the ten-minute idle countdown and disarms any scheduled close. acquireDatabase
         * calls this on every acquire, so a busy database is never closed by the timer.
         */
        public final synchronized void resetIdleTimer()
        {
            // A null token removes every callback and message this handler has posted. That
            // includes a pending idleCloser, so at most one idle check is queued at a time.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(idleCloser, IDLE_CLOSE_DELAY_MS);
            closeScheduled = false;
        }

        /**
         * Reached from idleCloser on the main thread. It holds the shared lock while closing, so a
         * thread that has acquired the database cannot lose it partway through its work. Any close
         * exception is swallowed.
         */
        public void closeDatabase()
        {
            try {
                lock.lock();
                // Closes the database the helper opened. The static field keeps the closed handle,
                // and the next acquireDatabase sees isOpen false and reopens it.
                helper.close();
                lock.unlock();
            }
            catch(Exception e)
            {
                // ignore close failures
            }
        }

        /**
         * Takes the shared lock first, then restarts the idle timer, then reopens the database if
         * it was closed. It returns with the lock held, so every call must be paired with release
         * in a finally block, or other threads and the idle close will wait forever.
         */
        public SQLiteDatabase acquireDatabase() {
            // The lock is taken before the open check. A concurrent closeDatabase, which also
            // takes the lock, therefore cannot close the handle between the check and the caller's
            // use.
            getLock().lock();
            resetIdleTimer();
            if ((getDatabase() == null || !getDatabase().isOpen())) {
                ensureOpen();
            }
            return getDatabase();
        }

        /**
         * Same steps as acquireDatabase, with the same rule that each call needs a matching
         * release.
         */
        public SQLiteDatabase acquireDatabaseAlias() {
            getLock().lock();
            resetIdleTimer();
            if ((getDatabase() == null || !getDatabase().isOpen())) {
                ensureOpen();
            }
            return getDatabase();
        }

        // entry point must release the database for another thread to use.
        public void release()
        {
            try
            {
                // ReentrantLock.unlock throws IllegalMonitorStateException when the calling thread
                // does not hold the lock. That exception is swallowed here, so an extra or
                // wrong-thread release has no effect.
                lock.unlock();
            }
            catch(Exception e)
            {
                // nothing we can do
            }
        }

        /**
         * Setting true lets the next idleCloser run close the database, unless an acquireDatabase
         * resets the timer first. Setting false only disarms the close and leaves the timer
         * running.
         */
        public void setCloseScheduled(boolean scheduled)
        {
            closeScheduled = scheduled;
        }

        /*
         * SchemaHelper is used as the subclassed SQLiteOpenHelper for the database connection
         */
        public static class SchemaHelper extends SQLiteOpenHelper {
            /**
             * Kept for the backup methods, which write their JSON files into this context's cache
             * directory.
             */
            public Context context;

            public SchemaHelper(Context c) {
                // 70 is the schema version every open brings the database to. Raising it needs a
                // matching step in migrateSchema, and onCreate's target must follow it.
                super(c, "virtuososdk.db", new CursorFactory(), 70);
                context = c;
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                // A new database starts at version 0, and migrateSchema's case 0 builds every
                // current table in one pass.
                migrateSchema(db, 0, 70);
            }

            /**
             * Called when the stored version is higher than the helper's version. From version 62
             * up, it steps down with migrateDowngrade and keeps the data. Below 62, it drops the
             * listed tables and rebuilds the schema from version 0.
             */
            @Override
            public void onDowngrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
                new StringBuilder().append( "DATABASE DOWNGRADE DETECTED FROM VERSION: "+oldVersion+"" +
                        " TO VERSION: "+newVersion+"");
                // Below 62 no downgrade steps exist, so the data is discarded rather than
                // converted.
                if ( newVersion < 62 ) {
                    new StringBuilder().append( "DATABASE DOWNGRADE TO VERSION: "+newVersion+"" +
                            " UNSUPPORTED");
                    // These drops cover the listed tables. Tables not listed here, such as
                    // queueStatus, assetViewed and playlistControl, are not dropped by this
                    // branch. The case 0 rebuild drops and recreates some of them itself.
                    db.execSQL("DROP TABLE IF EXISTS file");
                    db.execSQL("DROP TABLE IF EXISTS registry");
                    db.execSQL("DROP TABLE IF EXISTS event");
                    db.execSQL("DROP TABLE IF EXISTS feed");
                    db.execSQL("DROP TABLE IF EXISTS fragment");
                    db.execSQL("DROP TABLE IF EXISTS manifest");
                    db.execSQL("DROP TABLE IF EXISTS providers"); // deprecated table
                    db.execSQL("DROP TABLE IF EXISTS settings");
                    db.execSQL("DROP TABLE IF EXISTS backplane");
                    db.execSQL("DROP TABLE IF EXISTS downloadRemoved");
                    db.execSQL("DROP TABLE IF EXISTS downloadEnd");
                    db.execSQL("DROP TABLE IF EXISTS asset_keys");
                    db.execSQL("DROP TABLE IF EXISTS adverts");
                    db.execSQL("DROP TABLE IF EXISTS adResponses");
                    db.execSQL("DROP TABLE IF EXISTS adslots");
                    db.execSQL("DROP TABLE IF EXISTS adfiles");
                    db.execSQL("DROP TABLE IF EXISTS assetQueue");
                    migrateSchema(db, 0, newVersion);
                } else {
                    new StringBuilder().append( "DATABASE DOWNGRADE TO VERSION: "+newVersion+"" +
                            " MAY LIMIT SDK FUNCTIONALITY");
                    migrateDowngrade(db, oldVersion, newVersion);
                }
            }

            /**
             * Hands the whole version range to migrateSchema, which applies each step from the
             * stored version up to the helper's version in order.
             */
            @Override
            public void onUpgrade(SQLiteDatabase db, int from, int to) {
                new StringBuilder().append( "Upgrading database from version "+from+" to "+to+"");
                migrateSchema(db, from, to);
            }

            /**
             * Walks versions downward by recursion. Each handled case rebuilds one table in the
             * shape of the lower version, lowers from, and recurses until from equals to. For
             * example, 67 to 65 rebuilds settings (from becomes 66), then rebuilds assetViewed
             * (from becomes 65), then returns 65.
             */
            public int migrateDowngrade (SQLiteDatabase db, int from, int to) {

                if ( to == from ) {
                    return from;
                }

                switch (from)
                {
                    // Each rebuild renames the current table aside, creates a fresh one, copies
                    // the listed columns across and drops the renamed copy.
                    case 67:
                        // The four statements share one transaction. If any of them throws a
                        // SQLiteException, setTransactionSuccessful is skipped and endTransaction
                        // rolls back, so the original table stays under its own name.
                        db.beginTransaction();
                        try {
                            db.execSQL("ALTER TABLE settings RENAME TO tmp_settings");
                            createSettingsTable(db);
                            db.execSQL("INSERT INTO settings SELECT " + getSettingsColumns() + " FROM tmp_settings");
                            db.execSQL("DROP TABLE tmp_settings");
                            db.setTransactionSuccessful();
                        } catch (SQLiteException e) {
                            // ignore
                        } finally {
                            db.endTransaction();
                        }
                        // Each case uses break rather than falling through. The recursive call
                        // after the switch then picks up the next lower version.
                        from = 66;
                        break;
                    case 66:
                        db.beginTransaction();
                        try {
                            db.execSQL("ALTER TABLE assetViewed RENAME TO tmp_assettable");
                            createAssetViewedTable(db);
                            db.execSQL("INSERT INTO assetViewed SELECT " + getAssetViewedColumns() + " FROM tmp_assettable");
                            db.execSQL("DROP TABLE tmp_assettable");
                            db.setTransactionSuccessful();
                        } catch (SQLiteException e) {
                            // ignore
                        } finally {
                            db.endTransaction();
                        }
                        from = 65;
                        break;
                    // Versions 64 and 65 have no case of their own.
                    case 63:
                        db.beginTransaction();
                        try {
                            db.execSQL("ALTER TABLE file RENAME TO tmp_filetable");
                            createFileTable(db);
                            db.execSQL("INSERT INTO file SELECT " + getFileColumns() + " FROM tmp_filetable");
                            db.execSQL("DROP TABLE tmp_filetable");
                            db.setTransactionSuccessful();
                        } catch (SQLiteException e) {
                            // ignore
                        } finally {
                            db.endTransaction();
                        }
                        from = 62;
                        break;
                    default:
                        break;
                }
                // Each handled case has lowered from before this call, which moves the walk one
                // step closer to the target.
                return migrateDowngrade(db, from, to);

            }

            /**
             * Upgrades by recursion. Each case applies the changes that take one version to the
             * next (or jumps several), sets from to the new version and calls itself again, until
             * from equals to. The only exception is the 9999 sentinel, which returns directly.
             */
            public int migrateSchema(final SQLiteDatabase db, int from, int to) {
                // a version of 9999 resets the file and registry tables and recreates the schema
                if ((to == 9999) || (from == 9999)) {
                    db.execSQL("DROP TABLE IF EXISTS file");
                    db.execSQL("DROP TABLE IF EXISTS registry");
                    // onCreate always targets version 70, whatever value to holds. The to value is
                    // still what this call returns.
                    onCreate(db);
                    return to;
                }

                // it is possible for the from and to values to be the same, if that happens just return
                if (from == to) {
                    return from;
                }

                // Cases handled together with no return between them run the later changes as
                // well. For example, 26 through 32 run as one block, as noted there.
                switch (from) {
                    // Versions 0 to 2, including a brand-new database, get the full current schema
                    // directly. Each recreated table is dropped first, and none of the
                    // intermediate steps run.
                    case 0:
                    case 1:
                    case 2:
                        db.execSQL("DROP TABLE IF EXISTS file");
                        createFileTable(db);
                        // The registry and event tables are dropped here and not recreated, so a
                        // database built this way does not have them.
                        db.execSQL("DROP TABLE IF EXISTS registry");
                        db.execSQL("DROP TABLE IF EXISTS event");
                        db.execSQL("DROP TABLE IF EXISTS feed");
                        createFeedTable(db);
                        db.execSQL("DROP TABLE IF EXISTS fragment");
                        createFragmentTable(db);
                        db.execSQL("DROP TABLE IF EXISTS manifest");
                        createManifestTable(db);
                        db.execSQL("DROP TABLE IF EXISTS providers");
                        createSettingsTable(db);
                        createBackplaneTable(db);
                        createAssetKeysTable(db);
                        createIndexes(db);
                        // A null index makes createQueueStatus store queue index 0.
                        createQueueStatus(db, null);
                        createDownloadRemovedTable(db);
                        createDownloadEndTable(db);
                        createAssetViewedTable(db);
                        createAdTables(db);
                        createAssetQueueTable(db);
                        createPlaylistControlTable(db);
                        // Jumps straight to 70, because the tables created above already have
                        // every column the later steps would add.
                        from = 70;
                        return migrateSchema(db, from, to);
                    // Adds the queue, type, parent and completion columns to file. It then
                    // rebuilds the fragment table, which loses any existing fragment rows.
                    case 3:
                    {
                        db.execSQL("ALTER TABLE file ADD addedToQueue BOOLEAN DEFAULT 0");
                        db.execSQL("ALTER TABLE file ADD contentType INTEGER");
                        db.execSQL("ALTER TABLE file ADD parentUuid TEXT");
                        db.execSQL("ALTER TABLE file ADD completeTime INTEGER");
                        ContentValues cv = new ContentValues();
                        // Every existing file row gets contentType 1. The update has no where
                        // clause.
                        cv.put("contentType", 1);
                        db.update("file", cv, null, null);
                        db.execSQL("DROP TABLE IF EXISTS fragment");
                        createFragmentTable(db);
                        from = 4;
                        return migrateSchema(db, from, to);
                    }
                    case 4:
                    {
                        // add a field scoping all entries to the current client database authority
                        db.execSQL("ALTER TABLE file ADD clientAuthority TEXT");
                        ContentValues cv = new ContentValues();
                        // Every existing file row is stamped with the authority stored in the
                        // static path. This is why the CacheDatabase constructor sets path before
                        // opening the connection.
                        cv.put("clientAuthority", getPath());
                        db.update("file", cv, null, null);
                        from = 5;
                        return migrateSchema(db, from, to);
                    }
                    // Steps 5, 13, 14, 15, 17, 18 and 56 change nothing and only advance the
                    // version.
                    case 5:
                        from = 6;
                        return migrateSchema(db, from, to);
                    case 6:
                        // Drops the event table without recreating it.
                        db.execSQL("DROP TABLE IF EXISTS event");
                        from = 7;
                        return migrateSchema(db, from, to);
                    case 7:
                        db.execSQL("ALTER TABLE file ADD hlsFragmentCompletedCount INTEGER DEFAULT 0");
                        db.execSQL("ALTER TABLE file ADD hlsFragmentCount INTEGER DEFAULT 0");
                        from = 8;
                        return migrateSchema(db, from, to);
                    case 8:
                        db.execSQL("ALTER TABLE file ADD contentState INTEGER DEFAULT 0");
                        from = 9;
                        return migrateSchema(db, from, to);
                    // -1 marks a content length that is not yet known, for both whole files and
                    // fragments.
                    case 9:
                        db.execSQL("ALTER TABLE fragment ADD contentLength INTEGER DEFAULT -1");
                        db.execSQL("ALTER TABLE file ADD contentLength INTEGER DEFAULT -1");
                        db.execSQL("ALTER TABLE file ADD hlsRetryCount INTEGER DEFAULT 0");
                        from = 10;
                        return migrateSchema(db, from, to);
                    case 10:
                        db.execSQL("ALTER TABLE file ADD bitrate INTEGER DEFAULT 0");
                        db.execSQL("ALTER TABLE file ADD targetDuration INTEGER DEFAULT 0");
                        db.execSQL("ALTER TABLE fragment ADD duration INTEGER DEFAULT 0");
                        db.execSQL("ALTER TABLE fragment ADD enc_method TEXT");
                        db.execSQL("ALTER TABLE fragment ADD enc_fragment BOOLEAN DEFAULT 0");
                        db.execSQL("ALTER TABLE fragment ADD enc_data TEXT");
                        from = 11;
                        return migrateSchema(db, from, to);
                    case 11:
                        db.execSQL("ALTER TABLE file ADD firstPlayTime INTEGER DEFAULT 0");
                        db.execSQL("ALTER TABLE file ADD startWindow INTEGER DEFAULT 0");
                        // 9223372036854775807 is Long.MAX_VALUE, so by default the end window is
                        // unbounded.
                        db.execSQL("ALTER TABLE file ADD endWindow INTEGER DEFAULT 9223372036854775807");
                        db.execSQL("ALTER TABLE file ADD eap INTEGER DEFAULT -1");
                        db.execSQL("ALTER TABLE file ADD ead INTEGER DEFAULT -1");
                        from = 12;
                        return migrateSchema(db, from, to);
                    case 12:
                        db.execSQL("ALTER TABLE file ADD httpStatusCode INTEGER DEFAULT 0");
                        db.execSQL("ALTER TABLE file ADD customHeaders TEXT");
                        db.execSQL("ALTER TABLE fragment ADD httpStatusCode INTEGER DEFAULT 0");
                        db.execSQL("ALTER TABLE fragment ADD customHeaders TEXT");
                        from = 13;
                        return migrateSchema(db, from, to);
                    case 13:
                        from = 14;
                        return migrateSchema(db, from, to);
                    case 14:
                        from = 15;
                        return migrateSchema(db, from, to);
                    case 15:
                        from = 16;
                        return migrateSchema(db, from, to);
                    case 16:
                        // drop the catalog and network tables
                        db.execSQL("DROP TABLE IF EXISTS catalog");
                        db.execSQL("DROP TABLE IF EXISTS catalogType");
                        db.execSQL("DROP TABLE IF EXISTS network");

                        from = 17;
                        return migrateSchema(db, from, to);
                    case 17:
                        from = 18;
                        return migrateSchema(db, from, to);
                    case 18:
                        from = 19;
                        return migrateSchema(db, from, to);
                    case 19:
                        // The feed table is created with its full current column set, and file
                        // gains feedUuid to link rows to a feed.
                        createFeedTable(db);
                        // add a field scoping all entries to a feed uuid
                        db.execSQL("ALTER TABLE file ADD feedUuid TEXT");
                        from = 20;
                        return migrateSchema(db, from, to);
                    case 20:
                        db.execSQL("ALTER TABLE file ADD subscribed INTEGER DEFAULT 0");
                        db.execSQL("ALTER TABLE file ADD subscription_creation_time INTEGER DEFAULT 0");
                        db.execSQL("ALTER TABLE file ADD autoCreated INTEGER DEFAULT 0");
                        db.execSQL("ALTER TABLE fragment ADD isRaw BOOLEAN DEFAULT 0");
                        db.execSQL("ALTER TABLE fragment ADD rawTag TEXT");
                        db.execSQL("ALTER TABLE fragment ADD rawData TEXT");
                        db.execSQL("ALTER TABLE file ADD hlsdownloadEncryptionKeys BOOLEAN DEFAULT 1");
                        db.execSQL("ALTER TABLE file ADD playlistType TEXT");
                        db.execSQL("ALTER TABLE file ADD hlsVersion TEXT");
                        db.execSQL("ALTER TABLE file ADD hlsCodecs TEXT");
                        from = 21;
                        return migrateSchema(db, from, to);
                    case 21:
                        // createSettingsTable drops any existing settings table first, so this
                        // step recreates settings empty, with its current columns.
                        createSettingsTable(db);
                        from = 22;
                        return migrateSchema(db, from, to);
                    case 22:
                        db.execSQL("DROP TABLE IF EXISTS providers");
                        db.execSQL("ALTER TABLE file ADD removed INTEGER DEFAULT 0");
                        // Runs after the removed column is added and while the registry table
                        // still exists, since it reads the pending queue from there.
                        migrateQueuePosition(db);
                        // The index statements use IF NOT EXISTS, so later calls to createIndexes
                        // only add whatever indexes are missing.
                        createIndexes(db);
                        from = 23;
                        return migrateSchema(db, from, to);
                    case 23:
                        db.execSQL("ALTER TABLE file ADD audio_bitrate INTEGER");
                        db.execSQL("ALTER TABLE file ADD manifest_string TEXT");
                        from = 24;
                        return migrateSchema(db, from, to);
                    case 24:
                        db.execSQL("ALTER TABLE fragment ADD fileType INTEGER");
                        db.execSQL("ALTER TABLE fragment ADD fileSubtype TEXT");
                        db.execSQL("ALTER TABLE fragment ADD mimeType TEXT");
                        db.execSQL("ALTER TABLE file ADD hlsVideoFragmentCount INTEGER DEFAULT 0");
                        db.execSQL("ALTER TABLE file ADD hlsVideoFragmentCompletedCount INTEGER DEFAULT 0");
                        // createManifestTable has no IF NOT EXISTS, so this step expects no
                        // manifest table to exist yet.
                        createManifestTable(db);
                        from = 25;
                        return migrateSchema(db, from, to);
                    case 25:
                        // add dimension fields
                        db.execSQL("ALTER TABLE file ADD width INTEGER DEFAULT -1");
                        db.execSQL("ALTER TABLE file ADD height INTEGER DEFAULT -1");
                        // update existing rows to -1
                        ContentValues dimensions = new ContentValues();
                        // Explicitly writes -1 into the new dimension columns on every existing
                        // file row.
                        dimensions.put("width", -1);
                        dimensions.put("height", -1);
                        db.update("file", dimensions, null, null);
                        from = 26;
                        return migrateSchema(db, from, to);
                    // Cases 26 to 32 have no return between them, so control falls through. A
                    // database at 29, for example, gets the subContentType column and its values,
                    // the three feed columns, and the fragment reset, then continues from 33. One
                    // at 26 or 27 also gets backplaneMpd and the raw attribute columns.
                    case 26:
                    case 27:
                        db.execSQL("ALTER TABLE backplane ADD backplaneMpd INTEGER DEFAULT 100");
                    case 28:
                        // add manifest attribute fields
                        db.execSQL("ALTER TABLE fragment ADD rawAttribs TEXT");
                        db.execSQL("ALTER TABLE fragment ADD rawId INTEGER DEFAULT 0");
                        db.execSQL("ALTER TABLE fragment ADD rawParent INTEGER DEFAULT 0");
                    case 29:
                        // add sub content type field
                        db.execSQL("ALTER TABLE file ADD subContentType INTEGER DEFAULT -1");
                        // Fills subContentType from contentType for the existing rows. Only
                        // contentType values 4 and 1 are mapped, and the rest keep -1.
                        updateSubContentTypes(db);
                    case 30:
                        db.execSQL("ALTER TABLE feed ADD feedType TEXT");
                    case 31:
                        db.execSQL("ALTER TABLE feed ADD deleteItemsAfter INTEGER DEFAULT 1");
                        db.execSQL("ALTER TABLE feed ADD downloadSequentially INTEGER DEFAULT 1");
                        setFeedDefaultValues(db);
                    case 32:
                        // this upgrade triggers a reencryption of all downloaded encrypted fragments
                        reencryptFragments(db);
                        from = 33;
                        return migrateSchema(db, from, to);
                    case 33:
                        // add licence fields
                        db.execSQL("ALTER TABLE backplane ADD licenseKey TEXT");
                        db.execSQL("ALTER TABLE backplane ADD licenseSig TEXT");
                        from = 34;
                        return migrateSchema(db, from, to);
                    case 34:
                        // add DRM related fields to file table
                        db.execSQL("ALTER TABLE file ADD protected BOOLEAN DEFAULT 0");
                        db.execSQL("ALTER TABLE file ADD unsupportedProtection BOOLEAN DEFAULT 0");
                        db.execSQL("ALTER TABLE file ADD hasAllLicenses BOOLEAN DEFAULT 0");
                        db.execSQL("ALTER TABLE file ADD protectionUuid TEXT");
                        // createAssetKeysTable drops and recreates asset_keys, so any key rows
                        // already stored are lost. The new table already has cache_id. The indexes
                        // are then created on it.
                        createAssetKeysTable(db);
                        createAssetKeyIndexes(db);
                        from = 35;
                        return migrateSchema(db, from, to);
                    case 35:
                        // Guarded because the table created in step 34 already includes cache_id,
                        // so adding it again throws. The exception is swallowed and the step goes
                        // on to the indexes.
                        try {
                            db.execSQL("ALTER TABLE asset_keys ADD cache_id TEXT");
                        } catch (Exception e) {
                            // ignore if the column cannot be added
                        }
                        // Re-runs the index setup, including the duplicate cleanup that must come
                        // before the unique (uuid, cache_id) index.
                        createAssetKeyIndexes(db);
                        db.execSQL("ALTER TABLE file ADD durationSeconds INTEGER DEFAULT -1");
                        from = 36;
                        return migrateSchema(db, from, to);
                    case 36:
                        // add value for max download errors and what response code is considered an error
                        db.execSQL("ALTER TABLE settings ADD segsMaxDownloadErrors INTEGER DEFAULT 0");
                        // A default of 200 stored as the segment error HTTP code.
                        db.execSQL("ALTER TABLE settings ADD segErrorHttpCode INTEGER DEFAULT 200");
                        // Long.MAX_VALUE defaults, so these backplane limits are unbounded until a
                        // value is written.
                        db.execSQL("ALTER TABLE backplane ADD backplaneMda INTEGER DEFAULT 9223372036854775807");
                        db.execSQL("ALTER TABLE backplane ADD backplaneMad INTEGER DEFAULT 9223372036854775807");
                        // add file table field for segment errors
                        db.execSQL("ALTER TABLE file ADD segmentErrorCount INTEGER DEFAULT 0");
                        db.execSQL("ALTER TABLE file ADD downloadPermissionCode INTEGER DEFAULT -1");
                        // add the removed and end downloads tables
                        createDownloadRemovedTable(db);
                        createDownloadEndTable(db);
                        from = 37;
                        return migrateSchema(db, from, to);
                    case 37:
                        try {
                            // adding missing user id field to the event table
                            db.execSQL("ALTER TABLE event ADD user_id TEXT");
                            // add startup time to the backplane table
                            db.execSQL("ALTER TABLE backplane ADD startup_time INTEGER DEFAULT 0");
                            // migrate startup time
                            Cursor c = null;
                            try {
                                // Only the first backplane row is read, and only its id, last
                                // authentication time and user.
                                c = db.query("backplane", new String[]{"_id", "last_authentication", "backplaneUser"}, null, null, null, null, null);
                                if (c != null && c.moveToFirst()) {
                                    int id = c.getInt(c.getColumnIndex("_id"));
                                    long lastAuth = c.getLong(c.getColumnIndex("last_authentication"));
                                    // The last authentication time is copied into startup_time
                                    // only when it is positive. A row with last_authentication
                                    // 1500 gets startup_time 1500, and a row with 0 keeps the
                                    // default 0.
                                    if (lastAuth > 0) {
                                        ContentValues cv = new ContentValues();
                                        cv.put("startup_time", lastAuth);
                                        db.update("backplane", cv, "_id=" + id, null);
                                    }
                                }
                            } finally {
                                if (c != null && !c.isClosed())
                                    c.close();
                            }
                        } catch (Exception e) {
                            // ignore a failed migration
                        }
                        from = 38;
                        return migrateSchema(db, from, to);
                    case 38:
                        // add download permission controls
                        db.execSQL("ALTER TABLE backplane ADD requirePermisionOnQueued BOOLEAN DEFAULT 0");
                        // add file table field for download permission responses
                        db.execSQL("ALTER TABLE file ADD downloadPermissionResponse TEXT");
                        from = 39;
                        return migrateSchema(db, from, to);
                    case 39:
                    case 40:
                    case 41:
                        // add fragment percent completed value to fragments
                        // add max downloads per asset to file
                        // upgrade can fail when fields already exists, we can catch the exception and keep processing
                        try {
                            // Cases 39 to 41 share this block. Each group of ALTERs has its own
                            // catch, so a column that already exists does not stop the other group
                            // from being added.
                            db.execSQL("ALTER TABLE fragment ADD lastPercentContribution INTEGER DEFAULT 0");
                            db.execSQL("ALTER TABLE file ADD activePercentOfDownloads INTEGER DEFAULT 0");
                        } catch (SQLiteException e) {
                            // upgrade failed we can keep going
                        }
                        try {
                            db.execSQL("ALTER TABLE file ADD assetDownloadLimit INTEGER DEFAULT -1");
                        } catch (SQLiteException e) {
                            // upgrade failed we can keep going
                        }
                        from = 42;
                        return migrateSchema(db, from, to);
                    case 42:
                        // add uuid data to removed and end tables
                        db.execSQL("ALTER TABLE downloadRemoved ADD uuid TEXT");
                        db.execSQL("ALTER TABLE downloadEnd ADD uuid TEXT");
                        // add the view table
                        createAssetViewedTable(db);
                        // add always request permission manager setting
                        db.execSQL("ALTER TABLE settings ADD alwaysRequestPermission INTEGER DEFAULT 0");
                        from = 43;
                        return migrateSchema(db, from, to);
                    case 43:
                        // add the max download connection client setting
                        db.execSQL("ALTER TABLE settings ADD maxDownloadConnections INTEGER DEFAULT 0");
                        from = 44;
                        return migrateSchema(db, from, to);
                    case 44:
                        db.execSQL("ALTER TABLE backplane ADD backplaneMca INTEGER DEFAULT 9223372036854775807");
                        from = 45;
                        return migrateSchema(db, from, to);
                    case 45:
                        // add the audio codecs client setting
                        db.execSQL("ALTER TABLE settings ADD audioCodecsToDL TEXT");
                        from = 46;
                        return migrateSchema(db, from, to);
                    case 46:
                        // add the pause msg notifications client setting
                        db.execSQL("ALTER TABLE settings ADD pauseNotifications INTEGER DEFAULT 1");
                        from = 47;
                        return migrateSchema(db, from, to);
                    case 47:
                        // rebuild the settings table when the audio codecs column is missing, if the check fails assume it was already performed
                        Cursor c = null;
                        // Starts false, so a null cursor or a thrown query leaves the rebuild off.
                        boolean upgrade_v47 = false;
                        try {
                            c = db.query("settings", null, null, null, null, null, null);
                            if (c != null) {
                                // getColumnIndex returns -1 for a column that is not in the
                                // result, which marks a settings table still lacking
                                // audioCodecsToDL.
                                if (c.getColumnIndex("audioCodecsToDL") < 0) {
                                    upgrade_v47 = true;
                                } else
                                    upgrade_v47 = false;
                            }
                        } catch (Exception e) {
                            // this means failure so we are assuming we upgraded already
                            upgrade_v47 = false;
                        } finally {
                            if (c != null && !c.isClosed())
                                c.close();
                        }
                        if (upgrade_v47) {
                            // The rebuild runs in one transaction. On a SQLiteException the rename
                            // is rolled back and the old settings table is kept.
                            db.beginTransaction();
                            try {
                                db.execSQL("ALTER TABLE settings RENAME TO tmp_settings");
                                createSettingsTable(db);
                                // Both column lists have the same 23 entries in the same order, so
                                // the INSERT pairs them by position. desiredVideoFormats values
                                // land in audioCodecsToDL, and columns outside the list take their
                                // defaults in the new table.
                                db.execSQL("INSERT INTO settings(" + getSettingsColumnsForVersion(false) + ") SELECT " + getSettingsColumnsForVersion(true) + " FROM tmp_settings");
                                db.execSQL("DROP TABLE tmp_settings");
                                db.setTransactionSuccessful();
                            } catch (SQLiteException e) {
                                // ignore
                            } finally {
                                db.endTransaction();
                            }
                        }
                        from = 48;
                        return migrateSchema(db, from, to);
                    case 48:
                        db.execSQL("ALTER TABLE settings ADD externalLock INTEGER DEFAULT 0");
                        from = 49;
                        return migrateSchema(db, from, to);
                    case 49:
                        try {
                            // All three ALTERs share one catch. If the first fails, the other two
                            // are not attempted, and the step still advances to 50.
                            db.execSQL("ALTER TABLE event ADD assetUuid TEXT");
                            db.execSQL("ALTER TABLE event ADD appState TEXT");
                            db.execSQL("ALTER TABLE event ADD eventUuid TEXT");
                        } catch (Exception e) {
                            // just gobble it was already performed or is an upgrade failure
                        }
                        from = 50;
                        return migrateSchema(db, from, to);
                    case 50:
                        // add ad support fields and tables, then convert fragment durations to milliseconds
                        db.execSQL("ALTER TABLE file ADD adSupport INTEGER DEFAULT 0");
                        db.execSQL("ALTER TABLE fragment ADD containsAd INTEGER DEFAULT 0");
                        createAdTables(db);
                        Cursor d = null;
                        try {
                            // Reads every fragment id and duration and rewrites each row one at a
                            // time. The loop runs outside a transaction, so a failure partway
                            // leaves earlier rows converted and later rows unchanged.
                            d = db.query("fragment", new String[]{"_id", "duration"}, null, null, null, null, null);
                            if (d != null) {
                                boolean cont = d.moveToFirst();
                                ContentValues cv;
                                while (cont) {
                                    cv = new ContentValues();
                                    // Multiplies the stored duration by 1000 to turn seconds into
                                    // milliseconds. For example, 6 becomes 6000. Running this step
                                    // twice would multiply again.
                                    long duration = d.getLong(1) * 1000;
                                    cv.put("duration", duration);
                                    db.update("fragment", cv, "_id=" + d.getInt(0), null);
                                    cont = d.moveToNext();
                                }
                            }
                        } catch (Exception e) {
                            new StringBuilder().append( "Fragment duration upgrade failed : " + e.getMessage() + "");
                        } finally {
                            if (d != null && !d.isClosed())
                                d.close();
                        }
                        from = 51;
                        return migrateSchema(db, from, to);
                    case 51:
                        db.execSQL("ALTER TABLE settings ADD autoRenewDrmLicense INTEGER DEFAULT 1");
                        from = 52;
                        return migrateSchema(db, from, to);
                    case 52:
                        // Removes duplicate (uuid, cache_id) rows, then builds the unique index,
                        // which could not be created while duplicates remain.
                        createAssetKeyIndexes(db);
                        from = 53;
                        return migrateSchema(db, from, to);
                    case 53:
                        db.execSQL("ALTER TABLE settings ADD langToDL TEXT");
                        db.execSQL("ALTER TABLE settings ADD mimeTypeSettings TEXT");
                        from = 54;
                        return migrateSchema(db, from, to);
                    case 54:
                        db.execSQL("ALTER TABLE settings ADD qaDRMRefresh INTEGER DEFAULT 0");
                        from = 55;
                        return migrateSchema(db, from, to);
                    case 55:
                        // Checks before adding, because createAdTables in step 50 already builds
                        // adverts with an inactive column.
                        if (!hasColumn(db, "adverts", "inactive")) {
                            db.execSQL("ALTER TABLE adverts ADD inactive INTEGER DEFAULT 0");
                        }
                        from = 56;
                        return migrateSchema(db, from, to);
                    case 56:
                        from = 57;
                        return migrateSchema(db, from, to);
                    case 57:
                        // Adds the count setting with default 5, along with matching flags on file
                        // and fragment.
                        db.execSQL("ALTER TABLE settings ADD pelvaraCount INTEGER DEFAULT 5");

                        db.execSQL("ALTER TABLE file ADD pelvara BOOLEAN DEFAULT 0");
                        db.execSQL("ALTER TABLE file ADD pelvaRaReady BOOLEAN DEFAULT 0");

                        db.execSQL("ALTER TABLE fragment ADD pelvara INTEGER DEFAULT 0");
                        db.execSQL("ALTER TABLE fragment ADD fpBitRate INTEGER DEFAULT 0");
                        from = 58;
                        return migrateSchema(db, from, to);
                    case 58:
                        // Step 48 may already have added externalLock, so the column is added only
                        // when it is missing.
                        if (!hasColumn(db, "settings", "externalLock"))
                            db.execSQL("ALTER TABLE settings ADD externalLock INTEGER DEFAULT 0");
                        from = 59;
                        return migrateSchema(db, from, to);
                    case 59:
                        db.execSQL("ALTER TABLE fragment ADD segIndx INTEGER DEFAULT 0");
                        // createIndexes now also covers fragment(segIndx). IF NOT EXISTS leaves
                        // the indexes that already exist alone.
                        createIndexes(db); // create the new index
                        from = 60;
                        return migrateSchema(db, from, to);
                    case 60:
                        db.execSQL("ALTER TABLE settings ADD drmFailAsset INTEGER DEFAULT 0");
                        from = 61;
                        return migrateSchema(db, from, to);
                    case 61:
                        // createAssetQueueTable drops any existing assetQueue first, so the queue
                        // starts empty and already has the step 62 columns.
                        createAssetQueueTable(db);
                        from = 62;
                        return migrateSchema(db, from, to);
                    case 62:
                        db.execSQL("ALTER TABLE file ADD resolution TEXT");
                        // Each assetQueue column is checked first, because the table created in
                        // step 61 already has them.
                        if (!hasColumn(db, "assetQueue", "itemState"))
                            db.execSQL("ALTER TABLE assetQueue ADD itemState INTEGER DEFAULT 0");
                        if (!hasColumn(db, "assetQueue", "pendingDate"))
                            db.execSQL("ALTER TABLE assetQueue ADD pendingDate INTEGER DEFAULT 0");
                        if (!hasColumn(db, "assetQueue", "playbackDate"))
                            db.execSQL("ALTER TABLE assetQueue ADD playbackDate INTEGER DEFAULT 0");
                        if (!hasColumn(db, "assetQueue", "expired"))
                            db.execSQL("ALTER TABLE assetQueue ADD expired BOOLEAN DEFAULT 0");
                        // One row per asset per queue. A later insert with the same queueName and
                        // assetId violates this index.
                        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS Playlist_playlist_name_idx ON assetQueue(queueName,assetId)");
                        // Uses IF NOT EXISTS, so an existing playlistControl table and its rows
                        // stay as they are.
                        createPlaylistControlTable(db);
                        from = 63;
                        return migrateSchema(db, from, to);
                    case 63:
                        // Each launch column is checked first, since createBackplaneTable already
                        // includes them for databases built in one pass.
                        if (!hasColumn(db, "backplane", "appLaunchCount"))
                            db.execSQL("ALTER TABLE backplane ADD appLaunchCount INTEGER DEFAULT 0");
                        if ( !hasColumn(db, "backplane", "appLaunchFrequency")) {
                            db.execSQL("ALTER TABLE backplane ADD appLaunchFrequency INTEGER DEFAULT 14");
                        }
                        if ( !hasColumn(db, "backplane", "appLaunchLastTimestamp"))  {
                            db.execSQL("ALTER TABLE backplane ADD appLaunchLastTimestamp INTEGER DEFAULT 0");
                        }
                        from = 64;
                        return migrateSchema(db, from, to);
                    case 64:
                        // this upgrade triggers a reencryption of all downloaded encrypted fragments
                        reencryptFragments(db);
                        from = 65;
                        return migrateSchema(db, from, to);
                    case 65:
                        // added DRM properties and security level fields to the settings table
                        db.execSQL("ALTER TABLE settings ADD drmProperties TEXT");
                        db.execSQL("ALTER TABLE settings ADD drmSecLevel INTEGER DEFAULT -1");
                        from = 66;
                        return migrateSchema(db, from, to);
                    case 66:
                        db.execSQL("ALTER TABLE settings ADD resetOnSize INTEGER DEFAULT 0");
                        from = 67;
                        return migrateSchema(db, from, to);
                    case 67:
                        // Guarded because assetViewed may already have timestamp from
                        // createAssetViewedTable. An existing column is silently kept.
                        try {
                            db.execSQL("ALTER TABLE assetViewed ADD timestamp INTEGER DEFAULT 0");
                        } catch (Exception e) {
                            // gobble it just in case it already exists
                        }

                        from = 68;
                        return migrateSchema(db, from, to);
                    case 68:
                        // Auto-delete is on by default, with an interval value of 30.
                        db.execSQL("ALTER TABLE settings ADD autodelete_enabled INTEGER DEFAULT 1");
                        db.execSQL("ALTER TABLE settings ADD autoDeleteInterval INTEGER DEFAULT 30");

                        from = 69;
                        return migrateSchema(db, from, to);
                    case 69:
                        String upgradeQueueIndex = null;
                        // This is the cursor declared under case 47. All switch cases share one
                        // scope, but jumping to case 69 skips that declaration's initialiser, so
                        // it must be assigned before use here.
                        c = null;
                        try {
                            // Reads the pendingQueueActive entry. A missing row, or any exception,
                            // leaves upgradeQueueIndex null, which createQueueStatus stores as
                            // index 0.
                            c = db.query("registry", new String[]{"value"}, "name=?", new String[]{"pendingQueueActive"}, null, null, null);
                            if (c != null && c.moveToFirst()) {
                                upgradeQueueIndex = c.getString(0);
                            }
                        } catch (Exception e) {
                            // ignore it just in case anything happens set the queue index to default zero
                        } finally {
                            if (c != null)
                                c.close();
                        }



                        // Recreates queueStatus, carrying over the index when it parses as an
                        // integer. "3" becomes 3, while null or unparseable text becomes 0.
                        createQueueStatus(db, upgradeQueueIndex);

                        // dump the registry table contents to a file so they can be loaded in the backend
                        backupRegistry(db);
                        // Dropped only after backupRegistry has written its contents to the JSON
                        // file in the cache directory.
                        db.execSQL("DROP TABLE IF EXISTS registry");

                        // dump the backplane settings to a file so they can be loaded in the backend
                        backupBackplaneSettings(db);
                        // Same ordering for the backplane table: it is dropped after its first row
                        // has been written to a JSON file. The event table is dropped with no
                        // backup.
                        db.execSQL("DROP TABLE IF EXISTS backplane");
                        db.execSQL("DROP TABLE IF EXISTS event");


                        from = 70;
                        return migrateSchema(db, from, to);

                    default:
                        // The remaining cases have all returned, so only versions without a case
                        // reach this line. It calls back in with from unchanged.
                        return migrateSchema(db, from, to);
                }

            }

            /**
             * Adds file.queuePosition and gives every row Integer.MAX_VALUE, which places unqueued
             * files last in position order. It then gives each uuid in the registry's pendingQueue
             * its index in that list. This needs the registry table, which step 69 later drops.
             */
            public void migrateQueuePosition (SQLiteDatabase db) {
                db.execSQL("ALTER TABLE file ADD queuePosition INTEGER DEFAULT 2147483647");

                // set all file table queue positions
                Cursor cursor = null;
                try {
                    ContentValues cv = new ContentValues();
                    // An explicit write of Integer.MAX_VALUE to every row, so rows absent from the
                    // queue keep the sentinel after the update loop below.
                    cv.put("queuePosition", Integer.MAX_VALUE);
                    db.update("file", cv, null, null);

                    // now get the pending queue
                    List<String> queuedItem = null;
                    // Reads both the pendingQueue and pendingQueueActive entries in one query,
                    // then tells them apart by name while walking the rows.
                    cursor = db.query("registry",
                            new String[]{"name", "value"},
                            "name=? OR name=? "
                            , new String[]{"pendingQueue", "pendingQueueActive"}
                            , null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            String key = cursor.getString(0);
                            String value = cursor.getString(1);
                            // The pendingQueue value is handed to QueueParser, which returns the
                            // ordered list of file uuids.
                            if ("pendingQueue".equals(key)) {
                                // parse the queue
                                queuedItem = QueueParser.parseQueue(value);
                            }
                            if ("pendingQueueActive".equals(key)) {
                                boolean active = !TextUtils.isEmpty(value);
                            }
                            cursor.moveToNext();
                        }
                        // Closed explicitly because the variable is reused for the next query, and
                        // the finally block only closes whatever cursor it holds last.
                        cursor.close();
                    }

                    // now we have the queue file table entries should be updated to their index
                    if (queuedItem != null) {
                        try {
                            db.beginTransaction();
                            // The position is the list index, and empty entries are skipped
                            // without renumbering. A queue of [a, "", b] gives a position 0 and b
                            // position 2. All updates share one transaction, committed only if
                            // every update succeeds.
                            for (int i = 0; i < queuedItem.size(); i++) {
                                String uuid = queuedItem.get(i);
                                if (!TextUtils.isEmpty(uuid)) {
                                    cv = new ContentValues();
                                    cv.put("queuePosition", i);
                                    db.update("file", cv, "uuid=?", new String[]{uuid});
                                }
                            }
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    }

                    // walk the file table columns and rows
                    cursor = null;
                    cursor = db.query("file", null, null, null, null, null, null);
                    if (cursor != null) {
                        StringBuffer buf = new StringBuffer();
                        String[] cols = cursor.getColumnNames();
                        for (String str : cols) {
                            buf.append(str + "\t");
                        }
                        while (cursor.moveToNext()) {
                            StringBuffer row = new StringBuffer();
                            for (int idx = 0; idx < cursor.getColumnCount(); idx++) {
                                String val = cursor.getString(idx);
                                if (TextUtils.isEmpty(val))
                                    val = "null";
                                row.append(val + "\t");
                            }
                        }
                    }
                } finally {
                    if (cursor != null && !cursor.isClosed())
                        cursor.close();
                }
            }

            /**
             * Keeps the first row met for each uuid and cache_id pair and deletes the later ones.
             * createAssetKeyIndexes calls it just before creating the unique index on those two
             * columns.
             */
            public void dedupeAssetKeys(SQLiteDatabase db) {
                // eliminate any duplicate uuid / cache id rows in the asset key table
                Cursor duplicates = null;
                Cursor keys = null;
                try {
                    // Counts the rows first. An empty table skips the scan.
                    duplicates = db.rawQuery("SELECT count(_id) FROM asset_keys", null);
                    if (duplicates != null && duplicates.moveToFirst() && duplicates.getInt(0) > 0) {
                        Set<String> keyset = new HashSet<>();
                        List<Integer> toDelete = new ArrayList();

                        keys = db.query("asset_keys", new String[]{"_id", "uuid", "cache_id"}, null, null, null, null, null);
                        if (keys != null && keys.moveToFirst()) {
                            boolean cont = true;
                            while (cont) {
                                // The key is the two strings joined together. For rows (1, u1,
                                // c1), (2, u1, c1) and (3, u1, c2), only row 2 repeats a key and
                                // is deleted.
                                String key = keys.getString(1) + keys.getString(2);
                                if (keyset.contains(key)) {
                                    toDelete.add(keys.getInt(0));
                                } else {
                                    keyset.add(key);
                                }
                                cont = keys.moveToNext();
                            }
                        }
                        // if we have dups delete the data
                        Iterator<Integer> iter = toDelete.iterator();
                        while (iter.hasNext()) {
                            int id = iter.next();
                            // Deletes by row id one at a time, after the scan, so the cursor is
                            // not read while rows are being removed.
                            db.delete("asset_keys", "_id = " + Integer.toString(id), null);
                        }

                    }
                } finally {
                    if (duplicates != null && !duplicates.isClosed())
                        duplicates.close();
                    if (keys != null && !keys.isClosed())
                        keys.close();
                }
            }

            /**
             * Resets every fragment with enc_fragment=1. It deletes each fragment's file on disk,
             * marks the fragment pending with its size and progress cleared, and lowers each
             * parent file's completed count by the number of those fragments that had completed.
             * The count check runs on the calling thread, and the reset runs on a new thread.
             */
            public void reencryptFragments(final SQLiteDatabase db)
            {
                // reset the encrypted fragments: delete their files, mark them pending again
                // and adjust the completed fragment counts of their parent files
                Cursor count = null;
                try {
                    count = db.rawQuery("SELECT count(_id) FROM fragment WHERE enc_fragment=1", null);
                    // Returns early when there is nothing to reset, so no thread is started. The
                    // count cursor is closed in the finally block either way.
                    if (count == null || !count.moveToFirst() || count.getInt(0) == 0) {
                        return;
                    }
                }
                finally
                {
                    // release the query before the background thread starts using the database
                    if (count != null)
                        count.close();
                }
                // run the reset on a background thread so the upgrade does not wait for it
                new Thread(new Runnable() {
                    // This thread uses the db handle passed in directly and never takes
                    // CacheDatabase's lock. It can run alongside the rest of the migration and
                    // after onUpgrade has returned.
                    @Override
                    public void run() {
                        Cursor c = null;
                        int cdeleted = 0;
                        int fdeleted = 0;
                        // Maps parent uuid to the number of completed encrypted fragments found
                        // under it. A parent with only pending fragments gets 0, so it is still
                        // updated below.
                        Map<String, Integer> updateCounts = new HashMap<>();
                        try {
                            c = db.query("fragment", new String[]{"_id", "parentUuid", "filePath", "pending"}, "enc_fragment=1", null, null, null, null);
                            if (c != null && c.moveToFirst()) {
                                // delete the data on disk of every encrypted fragment, complete or not
                                int index = c.getColumnIndex("filePath");
                                int pIndex = c.getColumnIndex("pending");
                                int uIndex = c.getColumnIndex("parentUuid");
                                int idIndex = c.getColumnIndex("_id");
                                do {
                                    String path = c.getString(index);
                                    boolean pending = c.getInt(pIndex) == 1;
                                    String uuid = c.getString(uIndex);
                                    Integer value = updateCounts.get(uuid);
                                    // A pending fragment never counted as completed, so it adds
                                    // nothing to its parent's adjustment.
                                    if (pending) {
                                        cdeleted++;
                                        if (value == null) {
                                            value = new Integer(0);
                                            updateCounts.put(uuid, value);
                                        }
                                    } else {
                                        // Each completed fragment adds one to its parent's
                                        // adjustment. For example, three completed fragments under
                                        // uuid p give p an adjustment of 3.
                                        if (value == null)
                                            value = new Integer(1);
                                        else
                                            value = new Integer(value + 1);
                                        updateCounts.put(uuid, value);
                                    }
                                    // Files are removed only when a path is recorded and the file
                                    // exists. fdeleted counts actual deletions, not fragments.
                                    if (!TextUtils.isEmpty(path)) {
                                        File f = new File(path);
                                        if (f.exists()) {
                                            f.delete();
                                            fdeleted++;
                                        }
                                    } else {
                                        new StringBuilder().append( "encryption file " + path + " not found");
                                    }
                                } while (c.moveToNext());
                            }
                            // now update all of the encrypted segments
                            ContentValues cv = new ContentValues();
                            // The reset values apply to every encrypted fragment in one update,
                            // whether or not it had completed. They set size 0, pending 1, no
                            // progress contribution, no status code and error type 1.
                            cv.put("currentSize", 0);
                            cv.put("pending", 1);
                            cv.put("lastPercentContribution", 0);
                            cv.put("httpStatusCode", 0);
                            cv.put("errorType", 1);
                            int fragmentUpdate = db.update("fragment", cv, "enc_fragment=1", null);
                            new StringBuilder().append( "reset " + fragmentUpdate + " pending encryptions : tracked [ presets: " + cdeleted + ", presets_file: " + fdeleted + "");
                            // Parent rows are updated only after all fragments have been reset,
                            // one query and update per distinct parent uuid.
                            if (updateCounts.size() > 0) {
                                // update the parent file entries
                                ContentValues fileCV = new ContentValues();
                                fileCV.put("pending", 1);
                                // fileCV is reused for every parent. The pending and errorType
                                // values stay the same, and only the completed count is replaced
                                // on each pass.
                                fileCV.put("errorType", 1);

                                Iterator<String> iter = updateCounts.keySet().iterator();
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    int adj = updateCounts.get(key);
                                    Cursor fc = null;
                                    try {
                                        fc = db.query("file", new String[]{"hlsFragmentCompletedCount"}, "uuid=?", new String[]{key}, null, null, null);
                                        if (fc != null && fc.moveToFirst()) {
                                            int current = fc.getInt(0);
                                            // Subtracts the adjustment and floors at 0. For
                                            // example, 10 completed minus 3 gives 7, and 2 minus 3
                                            // gives 0 rather than -1.
                                            current -= adj;
                                            if (current < 0)
                                                current = 0;
                                            fileCV.put("hlsFragmentCompletedCount", current);
                                            db.update("file", fileCV, "uuid=?", new String[]{key});
                                        } else {
                                            new StringBuilder().append( "Failed to find and update file state for: " + key + "");
                                        }
                                    } finally {
                                        if (fc != null && !fc.isClosed())
                                            fc.close();
                                    }
                                }
                            }
                        } catch (Throwable t) {
                            new StringBuilder().append( "reencryption failed with Exception " + t.getClass().getSimpleName() + " : " + t.getMessage() + "");
                        } finally {
                            if (c != null && !c.isClosed())
                                c.close();
                        }
                    }
                }).start();
            }

            /**
             * Has no DROP and no IF NOT EXISTS, so callers drop fragment first, as the case 0 and
             * step 3 paths do.
             */
            public final void createFragmentTable(SQLiteDatabase db) {
                db.execSQL(
                        "CREATE TABLE fragment ("
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                + "parentUuid TEXT, "
                                + "assetUrl TEXT, "
                                + "expectedSize INTEGER, "
                                + "currentSize INTEGER, "
                                + "filePath TEXT, "
                                + "errorType INTEGER, "
                                + "creationTime INTEGER, "
                                + "modifyTime INTEGER, "
                                + "completeTime INTEGER, "
                                + "duration INTEGER DEFAULT 0, "
                                + "enc_fragment BOOLEAN DEFAULT 0, "
                                + "enc_method TEXT, "
                                + "enc_data TEXT, "
                                + "httpStatusCode INTEGER DEFAULT 0, "
                                + "customHeaders TEXT, "
                                + "pending BOOLEAN DEFAULT 1, "
                                + "contentLength INTEGER DEFAULT -1, "
                                + "isRaw BOOLEAN DEFAULT 0, "
                                + "rawTag TEXT, "
                                + "rawData TEXT, "
                                + "fileType INTEGER DEFAULT 0,"
                                + "mimeType TEXT, "
                                + "fileSubtype TEXT, "
                                + "rawAttribs TEXT, "
                                + "rawId INTEGER DEFAULT 0, "
                                + "rawParent INTEGER DEFAULT 0, "
                                + "lastPercentContribution INTEGER Default 0, "
                                + "containsAd INTEGER DEFAULT 0, "
                                + "pelvara INTEGER DEFAULT 0, "
                                + "fpBitRate INTEGER DEFAULT 0, "
                                + "segIndx INTEGER DEFAULT 0"
                                + " );"
                );
            }

            /**
             * Like the fragment table, this is a plain CREATE TABLE with no drop beforehand.
             */
            public final void createManifestTable(SQLiteDatabase db) {
                db.execSQL(
                        "CREATE TABLE manifest ("
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                + "uuid TEXT, "
                                + "line TEXT, "
                                + "lang TEXT, "
                                + "type INTEGER, "
                                + "sub_folder TEXT"
                                + ");"
                );
            }

            /**
             * uuid is UNIQUE, and the upgrade steps that match file rows by uuid (queue positions,
             * completed counts) rely on that. This is the full current column set that steps 3 to
             * 62 add one by one on older databases.
             */
            public void createFileTable(SQLiteDatabase db) {
                db.execSQL(
                        "CREATE TABLE file ("
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                + "uuid TEXT UNIQUE, "
                                + "parentUuid TEXT, "
                                + "feedUuid TEXT, "
                                + "assetUrl TEXT, "
                                + "description TEXT, "
                                + "expectedSize INTEGER DEFAULT -1, "
                                + "contentLength INTEGER DEFAULT -1, "
                                + "currentSize INTEGER, "
                                + "filePath TEXT, "
                                + "errorType INTEGER, "
                                + "assetId TEXT, "
                                + "mimeType TEXT, "
                                + "errorCount INTEGER, "
                                + "creationTime INTEGER, "
                                + "modifyTime INTEGER, "
                                + "completeTime INTEGER, "
                                + "pending BOOLEAN DEFAULT 1, "
                                + "addedToQueue BOOLEAN DEFAULT 0, "
                                + "clientAuthority TEXT, "
                                + "hlsFragmentCompletedCount INTEGER DEFAULT 0, "
                                + "hlsVideoFragmentCompletedCount INTEGER DEFAULT 0, "
                                + "hlsFragmentCount INTEGER DEFAULT 0, "
                                + "hlsVideoFragmentCount INTEGER DEFAULT 0, "
                                + "bitrate INTEGER DEFAULT 0, "
                                + "audio_bitrate INTEGER DEFAULT 0,"
                                + "resolution TEXT, "
                                + "targetDuration INTEGER DEFAULT 0, "
                                + "manifest_string TEXT, "
                                + "hlsdownloadEncryptionKeys BOOLEAN DEFAULT 1, "
                                + "hlsVersion TEXT, "
                                + "playlistType TEXT, "
                                + "hlsCodecs TEXT, "
                                + "contentType INTEGER, "
                                + "subContentType INTEGER DEFAULT -1, "
                                + "width INTEGER DEFAULT -1, "
                                + "height INTEGER DEFAULT -1, "
                                + "contentState INTEGER DEFAULT 0, "
                                + "firstPlayTime INTEGER DEFAULT 0, "
                                + "startWindow INTEGER DEFAULT 0, "
                                + "endWindow INTEGER DEFAULT 9223372036854775807, "
                                + "eap INTEGER DEFAULT -1, "
                                + "ead INTEGER DEFAULT -1, "
                                + "httpStatusCode INTEGER DEFAULT 0, "
                                + "customHeaders TEXT, "
                                + "hlsRetryCount INTEGER DEFAULT 0, "
                                + "subscribed BOOLEAN DEFAULT 0, "
                                + "subscription_creation_time INTEGER DEFAULT 0, "
                                + "removed INTEGER DEFAULT 0, "
                                + "queuePosition INTEGER DEFAULT 2147483647, "
                                + "protected BOOLEAN DEFAULT 0, "
                                + "unsupportedProtection BOOLEAN DEFAULT 0, "
                                + "hasAllLicenses BOOLEAN DEFAULT 0, "
                                + "protectionUuid TEXT, "
                                + "durationSeconds INTEGER DEFAULT -1, "
                                + "segmentErrorCount INTEGER DEFAULT 0, "
                                + "downloadPermissionCode INTEGER DEFAULT -1, "
                                + "downloadPermissionResponse TEXT, "
                                + "autoCreated BOOLEAN DEFAULT 0, "
                                + "activePercentOfDownloads INTEGER DEFAULT 0, "
                                + "assetDownloadLimit INTEGER DEFAULT -1, "
                                + "adSupport INTEGER DEFAULT 0, "
                                + "pelvara BOOLEAN DEFAULT 0, "
                                + "pelvaRaReady BOOLEAN DEFAULT 0"
                                + " );"
                );
            }

            /**
             * A plain CREATE TABLE. Columns such as feedType, deleteItemsAfter and
             * downloadSequentially that later steps ALTER in are already part of this definition.
             */
            public void createFeedTable(SQLiteDatabase db) {
                db.execSQL(
                        "CREATE TABLE feed ("
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                + "feedUuid TEXT, "
                                + "feedType TEXT, "
                                + "creationTime INTEGER DEFAULT 0, "
                                + "udpateTime INTEGER DEFAULT 0, "
                                + "deleteItemsAfter INTEGER DEFAULT 1, "
                                + "downloadSequentially INTEGER DEFAULT 1, "
                                + "bitRate INTEGER DEFAULT -1, "
                                + "deleteItems INTEGER DEFAULT -1, "
                                + "maxItems INTEGER DEFAULT -1,"
                                + "pendingItems INTEGER DEFAULT 0"

                                + ");"
                );
            }

            /**
             * Always drops and recreates queueStatus, then inserts exactly one row holding the
             * queue index. upgradeIndex is parsed as an integer, and null, empty or unparseable
             * text leaves the index at 0.
             */
            public void createQueueStatus(SQLiteDatabase db, String upgradeIndex) {
                db.execSQL("DROP TABLE IF EXISTS queueStatus");
                // queue status table added for multi-table queueing
                db.execSQL(
                        "CREATE TABLE queueStatus ("
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                + "queueIndex INTEGER DEFAULT -1 "
                                + ");"
                );
                // insert default value for queueing
                int idx = 0;
                if (!TextUtils.isEmpty(upgradeIndex)) {
                    try {
                        // carry over the current queue index when upgrading
                        idx = Integer.parseInt(upgradeIndex);
                    } catch (Exception e) {
                        // fail silently if not able to set upgrade index
                    }
                }
                ContentValues cv = new ContentValues();
                cv.put("queueIndex", idx);
                // queueIndex is passed as the null column hack. The values always include
                // queueIndex, so the insert always writes it.
                db.insert("queueStatus", "queueIndex", cv);
            }

            /**
             * Drops any existing settings table first, so every caller gets an empty table with
             * the full current column set.
             */
            public void createSettingsTable(SQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS settings");
                db.execSQL(
                        "CREATE TABLE settings ("
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                + "batteryThreshold INTEGER, "
                                + "cellQuota INTEGER, "
                                + "cellQuotaStart INTEGER, "
                                + "destinationPath TEXT, "
                                + "httpHeaders TEXT, "
                                + "headroom INTEGER, "
                                + "httpConnTimeout INTEGER, "
                                + "httpSocketTimeout INTEGER, "
                                + "maxStorage INTEGER, "
                                + "progressUpdatePercent INTEGER, "
                                + "progressUpdateSegment INTEGER, "
                                + "progressUpdateTime INTEGER, "
                                + "subsCanDelete BOOLEAN DEFAULT 0, "
                                + "subsMaxBitrate INTEGER, "
                                + "subsMaxEpisodes INTEGER, "
                                + "segsMaxDownloadErrors INTEGER DEFAULT 0, "
                                + "segErrorHttpCode INTEGER DEFAULT 200, "
                                + "throttleDownload INTEGER DEFAULT 1, "
                                + "alwaysRequestPermission INTEGER DEFAULT 0, "
                                + "maxDownloadConnections INTEGER DEFAULT 0, "
                                + "audioCodecsToDL TEXT, "
                                + "pauseNotifications INTEGER DEFAULT 1, "
                                + "autoRenewDrmLicense INTEGER DEFAULT 1,"
                                + "langToDL TEXT,"
                                + "mimeTypeSettings TEXT, "
                                + "qaDRMRefresh INTEGER DEFAULT 0, "
                                + "externalLock INTEGER DEFAULT 0, "
                                + "pelvaraCount INTEGER DEFAULT 5, "
                                + "drmFailAsset INTEGER DEFAULT 0, "
                                + "drmProperties TEXT, "
                                + "drmSecLevel INTEGER DEFAULT -1, "
                                + "resetOnSize INTEGER DEFAULT 0, "
                                + "autodelete_enabled INTEGER DEFAULT 1, "
                                + "autoDeleteInterval INTEGER DEFAULT 30 "
                                + ");"
                );
            }

            /**
             * Drops any existing backplane table first. Its column names must include every name
             * in backplaneColumnNames for the backup query to succeed.
             */
            public void createBackplaneTable(SQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS backplane");
                db.execSQL(
                        "CREATE TABLE backplane ("
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                + "backplaneMdd INTEGER, "
                                + "backplaneMoff INTEGER, "
                                + "backplaneEap INTEGER, "
                                + "backplaneEad INTEGER, "
                                + "backplaneUsedMdd INTEGER, "
                                + "download_enabled BOOLEAN DEFAULT 0, "
                                + "backplaneDevice TEXT, "
                                + "backplaneExternalDevice TEXT, "
                                + "backplaneUser TEXT, "
                                + "backplaneNickname TEXT, "
                                + "propertyRegId TEXT, "
                                + "registration_status INTEGER, "
                                + "last_authentication INTEGER, "
                                + "publicKey TEXT, "
                                + "privateKey TEXT, "
                                + "backplaneUrl TEXT, "
                                + "propertySenderId TEXT, "
                                + "disabled BOOLEAN DEFAULT 0, "
                                + "propertyAppVersion INTEGER DEFAULT -1, "
                                + "backplaneMpd INTEGER DEFAULT 100, "
                                + "backplaneMda INTEGER DEFAULT 9223372036854775807, "
                                + "backplaneMad INTEGER DEFAULT 9223372036854775807, "
                                + "startup_time INTEGER DEFAULT 0, "
                                + "requirePermisionOnQueued BOOLEAN DEFAULT 0, "
                                + "licenseKey TEXT, "
                                + "licenseSig TEXT, "
                                + "backplaneMca INTEGER DEFAULT 9223372036854775807, "
                                + "appLaunchFrequency INTEGER DEFAULT 14, "
                                + "appLaunchCount INTEGER DEFAULT 0, "
                                + "appLaunchLastTimestamp INTEGER DEFAULT 0"
                                + " );"
                );
            }

            /**
             * Drops any existing asset_keys table, so its rows are lost. The uniqueness of uuid
             * and cache_id comes from createAssetKeyIndexes, not from this definition.
             */
            public void createAssetKeysTable(SQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS asset_keys");
                db.execSQL(
                        "CREATE TABLE asset_keys ("
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                + "uuid TEXT, "
                                + "key TEXT,"
                                + "cache_id TEXT "
                                + ")"
                );

            }

            /**
             * Drops any existing table first, so removed download records start empty.
             */
            public void createDownloadRemovedTable(SQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS downloadRemoved");
                db.execSQL(
                        "CREATE TABLE downloadRemoved ("
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                + "assetId TEXT, "
                                + "uuid TEXT"
                                + ");"
                );
            }

            /**
             * Drops any existing table first, so ended download records start empty.
             */
            public void createDownloadEndTable(SQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS downloadEnd");
                db.execSQL(
                        "CREATE TABLE downloadEnd ("
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                + "assetId TEXT, "
                                + "uuid TEXT, "
                                + "reason TEXT"
                                + ");"
                );
            }

            /**
             * Drops any existing table first, so viewed records start empty and already include
             * timestamp.
             */
            public void createAssetViewedTable(SQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS assetViewed");
                db.execSQL(
                        "CREATE TABLE assetViewed ("
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                + "assetId TEXT, "
                                + "uuid TEXT, "
                                + "timestamp INTEGER DEFAULT 0 "
                                + ");"
                );
            }

            /**
             * Drops and recreates all five ad tables (adverts, adTracking, adslots, adfiles,
             * adResponses), so every call clears any ad data they held.
             */
            public void createAdTables(SQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS adverts");
                db.execSQL(
                        "CREATE TABLE adverts ("
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                + "assetid INTEGER, "
                                + "adid TEXT, "
                                + "seq INTEGER DEFAULT 0, "
                                + "adsystem TEXT, "
                                + "modifyTime INTEGER, "
                                + "refreshTime INTEGER, "
                                + "title TEXT, "
                                + "descript TEXT, "
                                + "error TEXT, "
                                + "url TEXT, "
                                + "timeOffset TEXT, "
                                + "breakType TEXT, "
                                + "breakId TEXT, "
                                + "repeatAfter TEXT, "
                                + "sourceId TEXT, "
                                + "allowMulti BOOLEAN DEFAULT 0, "
                                + "followRedirects BOOLEAN DEFAULT 1, "
                                + "vmapTracking TEXT, "
                                + "startTime INTEGER DEFAULT 0, "
                                + "duration INTEGER  DEFAULT 0, "
                                + "inactive INTEGER DEFAULT 0"
                                + ");"
                );

                // adTracking rows must have a type, because the column is NOT NULL.
                db.execSQL("DROP TABLE IF EXISTS adTracking");
                db.execSQL(
                        "CREATE TABLE adTracking ("
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                + "type INTEGER NOT NULL, "
                                + "name TEXT, "
                                + "videoOffset TEXT, "
                                + "url TEXT, "
                                + "adid TEXT, "
                                + "creativeid TEXT"
                                + ");"
                );

                db.execSQL("DROP TABLE IF EXISTS adslots");
                db.execSQL(
                        "CREATE TABLE adslots ("
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                + "adid TEXT, "
                                + "creativeid TEXT, "
                                + "seq INTEGER DEFAULT 0, "
                                + "skip TEXT, "
                                + "mediaid INTEGER, "
                                + "duration TEXT, "
                                + "duration_sec INTEGER DEFAULT 0, "
                                + "mfid INTEGER, "
                                + "delivery TEXT, "
                                + "type TEXT, "
                                + "width INTEGER, "
                                + "height INTEGER, "
                                + "scalable INTEGER"
                                + ");"
                );

                db.execSQL("DROP TABLE IF EXISTS adfiles");
                db.execSQL(
                        "CREATE TABLE adfiles ("
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                + "assetUrl TEXT, "
                                + "expectedSize INTEGER DEFAULT -1, "
                                + "contentLength INTEGER DEFAULT -1, "
                                + "currentSize INTEGER, "
                                + "filePath TEXT, "
                                + "errorType INTEGER, "
                                + "creationTime INTEGER, "
                                + "modifyTime INTEGER, "
                                + "completeTime INTEGER, "
                                + "httpStatusCode INTEGER DEFAULT 0, "
                                + "errorCount INTEGER, "
                                + "contentState INTEGER DEFAULT 0, "
                                + "pending BOOLEAN DEFAULT 1, "
                                + "metadata TEXT, "
                                + "mimeType TEXT, "
                                + "clientAuthority TEXT "
                                + ");"
                );

                db.execSQL("DROP TABLE IF EXISTS adResponses");
                db.execSQL(
                        "CREATE TABLE adResponses ("
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                + "impType INTEGER, "
                                + "impId INTEGER, "
                                + "senttime INTEGER DEFAULT 0, "
                                + "url TEXT"
                                + ");"
                );
            }

            /**
             * Uses IF NOT EXISTS for both the table and its unique name index, so repeated calls
             * keep existing rows. Each playlist name can appear only once.
             */
            public void createPlaylistControlTable(SQLiteDatabase db) {
                db.execSQL(
                        "CREATE TABLE IF NOT EXISTS playlistControl ("
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                + "name TEXT NOT NULL, "
                                + "assetHistory BOOLEAN DEFAULT 0, "
                                + "searchFromBeginning BOOLEAN DEFAULT 0, "
                                + "playbackRequired BOOLEAN DEFAULT 0, "
                                + "pendingCount INTEGER DEFAULT 0, "
                                + "status INTEGER DEFAULT 0"
                                + ");"
                );
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS PlaylistControl_name_idx ON playlistControl(name);");
            }

            /**
             * Drops any existing queue table, then rebuilds it with the unique (queueName,
             * assetId) index that step 62 also creates.
             */
            public void createAssetQueueTable(SQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS assetQueue");
                db.execSQL(
                        "CREATE TABLE assetQueue ("
                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                + "queueName TEXT, "
                                + "assetId TEXT, "
                                + "assetIndex INTEGER, "
                                + "complete INTEGER DEFAULT 0, "
                                + "pending BOOLEAN DEFAULT 0, "
                                + "deleted BOOLEAN DEFAULT 0, "
                                + "expired BOOLEAN DEFAULT 0, "
                                + "itemState INTEGER DEFAULT 0, "
                                + "pendingDate INTEGER DEFAULT 0, "
                                + "playbackDate INTEGER DEFAULT 0"
                                + ");"
                );
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS Playlist_playlist_name_idx ON assetQueue(queueName,assetId)");
            }

            /**
             * Detects a column by querying the whole table with no projection and reading the
             * cursor's column names. No row needs to be fetched. A missing table throws, and that
             * exception is swallowed, so the result is false.
             */
            public final boolean hasColumn(SQLiteDatabase db, String table, String column)
            {
                boolean hasColumn = false;
                Cursor c = null;
                try {
                    // query the table and look up the column index
                    c = db.query(table, null, null, null, null, null, null);
                    // getColumnIndex returns -1 when the column is absent, so only an index of
                    // zero or more counts as present.
                    if ( c!= null && c.getColumnIndex(column) >= 0 )
                        hasColumn = true;
                }
                catch(Exception e)
                {
                    // the table may not exist, return false in that case as well
                }
                finally
                {
                    if (c != null && !c.isClosed())
                        c.close();
                }

                return hasColumn;
            }

            /**
             * Maps contentType to subContentType for existing rows. Rows with contentType 4 get 4
             * and rows with 1 get 1. All others keep the column default of -1.
             */
            public void updateSubContentTypes(SQLiteDatabase db) {

                ContentValues cv = new ContentValues();
                cv.put("subContentType", 4);
                db.update("file", cv, "contentType=?", new String[]{"4"});
                cv = new ContentValues();
                cv.put("subContentType", 1);
                db.update("file", cv, "contentType=?", new String[]{"1"});

            }

            /**
             * Writes 1 to both columns on every feed row. The update has no where clause, so an
             * empty argument array is passed.
             */
            public void setFeedDefaultValues(SQLiteDatabase db) {
                ContentValues cv = new ContentValues();
                cv.put("deleteItemsAfter", 1);
                cv.put("downloadSequentially", 1);
                db.update("feed", cv, null, new String[]{});
            }

            /**
             * Every statement uses IF NOT EXISTS, so calling this from the case 0, step 22 and
             * step 59 paths only adds the indexes that are missing. It finishes by setting up the
             * asset key indexes.
             */
            public void createIndexes(SQLiteDatabase db) {
                // making sure indexes exist
                db.execSQL("CREATE INDEX IF NOT EXISTS FileTable_FeedUuid_idx ON file(feedUuid);");
                db.execSQL("CREATE INDEX IF NOT EXISTS FileTable_Uuid_idx ON file(uuid);");
                db.execSQL("CREATE INDEX IF NOT EXISTS FileTable_AssetId_idx ON file(assetId);");
                db.execSQL("CREATE INDEX IF NOT EXISTS FileTable_creation_idx ON file(creationTime);");
                db.execSQL("CREATE INDEX IF NOT EXISTS FileTable_modification_idx ON file(modifyTime);");
                db.execSQL("CREATE INDEX IF NOT EXISTS FileTable_completed_idx ON file(completeTime);");
                db.execSQL("CREATE INDEX IF NOT EXISTS FragmentTable_parentUuid_idx ON fragment(parentUuid);");
                db.execSQL("CREATE INDEX IF NOT EXISTS FragmentTable_segIndx_idx ON fragment(segIndx);");
                db.execSQL("CREATE INDEX IF NOT EXISTS FeedTable_FeedUuid_idx ON feed(feedUuid);");
                createAssetKeyIndexes(db);
            }

            public void createAssetKeyIndexes(SQLiteDatabase db)
            {
                db.execSQL("CREATE INDEX IF NOT EXISTS KeyTable_uuid_idx ON asset_keys(uuid);");
                db.execSQL("CREATE INDEX IF NOT EXISTS KeyTable_cache_id_idx ON asset_keys(cache_id);");
                // The duplicate removal must run before the unique index below. CREATE UNIQUE
                // INDEX fails while any (uuid, cache_id) pair still appears twice.
                dedupeAssetKeys(db);
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS KeyTable_uuidcache_idx ON asset_keys(uuid, cache_id);");
            }

            /**
             * Copies every registry row with a non-empty name and value into one JSON object, then
             * writes it to registry_import.json in the cache directory. Failures are caught, so an
             * error here does not stop step 69 from dropping the registry.
             */
            public void backupRegistry(SQLiteDatabase db)
            {
                Cursor c = null;
                try {
                    c = db.query("registry", new String[]{"name", "value"}, null,null,null,null,null);
                    if (c != null)
                    {
                        JSONObject json = new JSONObject();
                        while( c.moveToNext() )
                        {
                            String name = c.getString(0);
                            String val = c.getString(1);
                            // Rows with an empty name or empty value are left out of the JSON
                            // entirely.
                            if (!(TextUtils.isEmpty(name) || TextUtils.isEmpty(val)))
                                json.put(name, val);
                        }

                        String data = json.toString();

                        // dump the registry to a file in the cache directory
                        File out = new File(context.getCacheDir(), "registry_import.json");

                        new StringBuilder().append( "Backup up registry to file: "+out.getAbsolutePath()+"");

                        // An existing file is not overwritten, so a second upgrade run keeps the
                        // first backup.
                        if (!out.exists()) {
                            try (okio.Sink sink = FileSystem.SYSTEM.sink(out)) {
                                // The buffered writes go to the file only on flush. The
                                // try-with-resources then closes the underlying sink.
                                BufferedSink bufferedSink = Okio.buffer(sink);
                                bufferedSink.writeUtf8(data);
                                bufferedSink.writeUtf8("\n");
                                bufferedSink.flush();
                            }
                        }
                    }
                }
                catch(Exception e)
                {
                    new StringBuilder().append( "problem dumping registry. "+e.getMessage()+"");
                }
                finally {
                    if (c != null && !c.isClosed())
                        c.close();
                }
            }


            /**
             * The settings column list used by the downgrade from 67 as the SELECT list when
             * copying rows out of the renamed table.
             */
            public String getSettingsColumns()
            {
                String columns = "_id, batteryThreshold, cellQuota, cellQuotaStart, destinationPath, httpHeaders, headroom, httpConnTimeout, httpSocketTimeout, maxStorage, progressUpdatePercent, progressUpdateSegment, progressUpdateTime, subsCanDelete, subsMaxBitrate, subsMaxEpisodes, segsMaxDownloadErrors, segErrorHttpCode, throttleDownload, alwaysRequestPermission, maxDownloadConnections, audioCodecsToDL, pauseNotifications, autoRenewDrmLicense, langToDL, mimeTypeSettings, qaDRMRefresh, externalLock, pelvaraCount, drmFailAsset, drmProperties, drmSecLevel, autodelete_enabled, autoDeleteInterval";

                return columns;
            }

            /**
             * Column definitions of the file table, in the same order as createFileTable.
             * migrateDowngrade's case 63 splices this string into its copy statement.
             */
            public String getFileColumns()
            {
                String columns = "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "uuid TEXT UNIQUE, "
                        + "parentUuid TEXT, "
                        + "feedUuid TEXT, "
                        + "assetUrl TEXT, "
                        + "description TEXT, "
                        + "expectedSize INTEGER DEFAULT -1, "
                        + "contentLength INTEGER DEFAULT -1, "
                        + "currentSize INTEGER, "
                        + "filePath TEXT, "
                        + "errorType INTEGER, "
                        + "assetId TEXT, "
                        + "mimeType TEXT, "
                        + "errorCount INTEGER, "
                        + "creationTime INTEGER, "
                        + "modifyTime INTEGER, "
                        + "completeTime INTEGER, "
                        + "pending BOOLEAN DEFAULT 1, "
                        + "addedToQueue BOOLEAN DEFAULT 0, "
                        + "clientAuthority TEXT, "
                        + "hlsFragmentCompletedCount INTEGER DEFAULT 0, "
                        + "hlsVideoFragmentCompletedCount INTEGER DEFAULT 0, "
                        + "hlsFragmentCount INTEGER DEFAULT 0, "
                        + "hlsVideoFragmentCount INTEGER DEFAULT 0, "
                        + "bitrate INTEGER DEFAULT 0, "
                        + "audio_bitrate INTEGER DEFAULT 0,"
                        + "resolution TEXT, "
                        + "targetDuration INTEGER DEFAULT 0, "
                        + "manifest_string TEXT, "
                        + "hlsdownloadEncryptionKeys BOOLEAN DEFAULT 1, "
                        + "hlsVersion TEXT, "
                        + "playlistType TEXT, "
                        + "hlsCodecs TEXT, "
                        + "contentType INTEGER, "
                        + "subContentType INTEGER DEFAULT -1, "
                        + "width INTEGER DEFAULT -1, "
                        + "height INTEGER DEFAULT -1, "
                        + "contentState INTEGER DEFAULT 0, "
                        + "firstPlayTime INTEGER DEFAULT 0, "
                        + "startWindow INTEGER DEFAULT 0, "
                        + "endWindow INTEGER DEFAULT 9223372036854775807, "
                        + "eap INTEGER DEFAULT -1, "
                        + "ead INTEGER DEFAULT -1, "
                        + "httpStatusCode INTEGER DEFAULT 0, "
                        + "customHeaders TEXT, "
                        + "hlsRetryCount INTEGER DEFAULT 0, "
                        + "subscribed BOOLEAN DEFAULT 0, "
                        + "subscription_creation_time INTEGER DEFAULT 0, "
                        + "removed INTEGER DEFAULT 0, "
                        + "queuePosition INTEGER DEFAULT 2147483647, "
                        + "protected BOOLEAN DEFAULT 0, "
                        + "unsupportedProtection BOOLEAN DEFAULT 0, "
                        + "hasAllLicenses BOOLEAN DEFAULT 0, "
                        + "protectionUuid TEXT, "
                        + "durationSeconds INTEGER DEFAULT -1, "
                        + "segmentErrorCount INTEGER DEFAULT 0, "
                        + "downloadPermissionCode INTEGER DEFAULT -1, "
                        + "downloadPermissionResponse TEXT, "
                        + "autoCreated BOOLEAN DEFAULT 0, "
                        + "activePercentOfDownloads INTEGER DEFAULT 0, "
                        + "assetDownloadLimit INTEGER DEFAULT -1, "
                        + "adSupport INTEGER DEFAULT 0, "
                        + "pelvara BOOLEAN DEFAULT 0, "
                        + "pelvaRaReady BOOLEAN DEFAULT 0 "
                ;
                return columns;
            }

            /**
             * The assetViewed column text spliced into migrateDowngrade's case 66 copy statement.
             */
            public String getAssetViewedColumns()
            {
                String columns = "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "assetId TEXT, "
                        + "assetId TEXT, "
                        + "uuid TEXT, "
                        + "timestamp INTEGER DEFAULT 0 "
                ;
                return columns;
            }

            /**
             * Writes the first backplane row to server_import.json in the cache directory,
             * renaming each column to a JSON key. Failures are caught, so step 69 still drops the
             * backplane table afterwards.
             */
            public void backupBackplaneSettings(SQLiteDatabase db)
            {
                Cursor c = null;
                try
                {
                    // The column order comes from backplaneColumnNames, and every getter below
                    // uses its position. Index 0 is backplaneMdd, index 12 is last_authentication,
                    // and index 29 is appLaunchLastTimestamp.
                    c = db.query("backplane", CacheDatabase.getBackplaneColumnNames(), null, null, null, null, null);
                    // moveToNext on a new cursor moves to the first row. An empty table skips the
                    // backup, and later rows are never read.
                    if (c!=null && c.moveToNext()) {
                        JSONObject json = new JSONObject();
                        // Each value is read with the getter the key expects. Timestamps,
                        // max_downloads and the three limits use getLong, because values such as
                        // the Long.MAX_VALUE default would not fit in an int.
                        json.put("mdd", c.getInt(0));
                        json.put("moff", c.getInt(1));
                        json.put("eap", c.getInt(2));
                        json.put("ead", c.getInt(3));
                        json.put("enabled", c.getInt(4));
                        json.put("used_quota", c.getInt(5));
                        json.put("device_id", c.getString(6));
                        json.put("external_id", c.getString(7));
                        json.put("user_id", c.getString(8));
                        json.put("nickname", c.getString(9));
                        json.put("notification_token", c.getString(10));
                        json.put("auth_status", c.getInt(11));
                        json.put("last_auth", c.getLong(12));
                        json.put("public_key", c.getString(13));
                        json.put("private_key", c.getString(14));
                        json.put("base_url", c.getString(15));
                        json.put("backplane_disabled", c.getInt(16));
                        json.put("app_version", c.getInt(17));
                        json.put("gcm_id", c.getString(18));
                        json.put("max_downloads", c.getLong(19));
                        json.put("license_key",c.getString(20));
                        json.put("license_sig",c.getString(21));
                        json.put("max_account",c.getLong(22));
                        json.put("max_asset",c.getLong(23));
                        json.put("max_copies",c.getLong(24));
                        json.put("startup_time",c.getLong(25));
                        json.put("rpq", c.getInt(26));
                        json.put("launch_freq_days", c.getInt(27));
                        json.put("launch_count", c.getInt(28));
                        json.put("launch_last_timestamp", c.getLong(29));

                        String data = json.toString();

                        // dump the settings to a file in the cache directory
                        File out = new File(context.getCacheDir(), "server_import.json");

                        new StringBuilder().append( "Backup up settings to file: "+out.getAbsolutePath()+"");

                        // As with the registry backup, an existing server_import.json is left
                        // untouched.
                        if (!out.exists()) {
                            try (okio.Sink sink = FileSystem.SYSTEM.sink(out)) {
                                BufferedSink bufferedSink = Okio.buffer(sink);
                                bufferedSink.writeUtf8(data);
                                bufferedSink.writeUtf8("\n");
                                bufferedSink.flush();
                            }
                        }
                    }

                }
                catch(Exception e)
                {
                    new StringBuilder().append( "problem dumping backplane settings. "+e.getMessage()+"");
                }
                finally
                {
                    if (c!=null && !c.isClosed())
                        c.close();
                }
            }

            /**
             * Builds the 23-column list used by the step 47 settings rebuild. true gives the
             * source list, with desiredVideoFormats in position 22. false gives the target list,
             * with audioCodecsToDL in that position. Both lists share every other column in the
             * same order.
             */
            public String getSettingsColumnsForVersion(boolean beforeVersion47)
            {
                String columns = "_id, batteryThreshold, cellQuota, cellQuotaStart, destinationPath, httpHeaders, headroom, httpConnTimeout, httpSocketTimeout, maxStorage, progressUpdatePercent, progressUpdateSegment, progressUpdateTime, subsCanDelete, subsMaxBitrate, subsMaxEpisodes, segsMaxDownloadErrors, segErrorHttpCode, throttleDownload, alwaysRequestPermission, maxDownloadConnections, "
                                + ((beforeVersion47) ? "desiredVideoFormats" : "audioCodecsToDL")
                                + ", " + "pauseNotifications";
                return columns;
            }

        }
    }
}
