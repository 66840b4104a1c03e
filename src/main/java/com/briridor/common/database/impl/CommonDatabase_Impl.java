/*
 * Room database implementation backed by three tables: common_events, common_server_settings and
 * common_registry_settings. Each DAO getter lazily builds one DAO instance, using double-checked
 * locking on a volatile field. createOpenHelper hands Room a delegate that creates, drops,
 * validates and opens the schema at version 3, with the open step storing the connection and
 * starting invalidation tracking. clearAllTables empties the three tables, and the last overrides
 * report that there are no auto-migrations and list the type converters each DAO implementation
 * needs.
 */
package com.briridor.common.database.impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomOpenHelper.Delegate;
import androidx.room.RoomOpenHelper.ValidationResult;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.util.TableInfo.Column;
import androidx.room.util.TableInfo.ForeignKey;
import androidx.room.util.TableInfo.Index;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration;

import app.database.CommonServerSettingsDao;
import app.database.EventDao;
import app.database.EventDaoImpl;
import app.database.RegistryDao;
import app.database.RegistryDaoImpl;
import app.database.ServerSettingsDao;

public final class CommonDatabase_Impl extends CommonDatabase {
    /**
     * Each DAO field is written at most once, under the lock on this; volatile lets threads on the
     * unlocked fast path see the fully built DAO.
     */
    public volatile EventDao eventDao;
    public volatile ServerSettingsDao serverSettingsDao;
    public volatile RegistryDao registryDao;

    @Override
    public EventDao getTaskDao() {
        // The unlocked read skips the monitor after first creation, and the second check inside
        // the lock stops two racing threads from each building an instance.
        if (this.eventDao != null) {
            return this.eventDao;
        } else {
            synchronized (this) {
                if (this.eventDao == null) {
                    this.eventDao = new EventDaoImpl(this);
                }
                return this.eventDao;
            }
        }
    }

    @Override
    public RegistryDao getEventDao() {
        if (this.registryDao != null) {
            return this.registryDao;
        } else {
            synchronized (this) {
                if (this.registryDao == null) {
                    this.registryDao = new RegistryDaoImpl(this);
                }
                return this.registryDao;
            }
        }
    }

    @Override
    public ServerSettingsDao getCacheDao() {
        if (this.serverSettingsDao != null) {
            return this.serverSettingsDao;
        } else {
            synchronized (this) {
                if (this.serverSettingsDao == null) {
                    this.serverSettingsDao = new CommonServerSettingsDao(this);
                }
                return this.serverSettingsDao;
            }
        }
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because there are no shadow tables or views, so the tracker watches
        // only the three named tables; a table added to the schema must also be named here for
        // observers to see its changes.
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "common_events", "common_server_settings", "common_registry_settings");
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Room compares this schema version with the one stored in the file to decide whether
        // migrations must run.
        RoomOpenHelper _openHelper = new RoomOpenHelper(config, new Delegate(3) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // IF NOT EXISTS lets this run without error on a file that already holds some of
                // the tables.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `common_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `event_type` INTEGER NOT NULL, `asset_uuid` TEXT, `json_data` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `common_server_settings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `maxDevicesAllowedForDownload` INTEGER NOT NULL, `maxOfflineTime` INTEGER NOT NULL, `expireAfterPlay` INTEGER NOT NULL, `expireAfterDownload` INTEGER NOT NULL, `usedDownloadQuota` INTEGER NOT NULL, `downloadEnabled` INTEGER NOT NULL, `deviceId` TEXT, `externalDeviceId` TEXT, `deviceUserId` TEXT, `deviceNickname` TEXT, `deviceNotificationToken` TEXT, `authenticationStatus` INTEGER NOT NULL, `lastAuthentication` INTEGER NOT NULL, `publicKey` TEXT, `privateKey` TEXT, `serverUrl` TEXT, `serverDisabled` INTEGER NOT NULL, `maxPermittedDownloads` INTEGER NOT NULL, `maxAccountDownload` INTEGER NOT NULL, `maxAssetDownloads` INTEGER NOT NULL, `startupTime` INTEGER NOT NULL, `requirePermissionOnQueued` INTEGER NOT NULL, `licenseKey` TEXT, `licenseSignature` TEXT, `maxAssetCopies` INTEGER NOT NULL, `appLaunchFrequencyDays` INTEGER NOT NULL, `appLaunchCount` INTEGER NOT NULL, `appLaunchLastTimestamp` INTEGER NOT NULL, `playbackMetricsCollectionOptOut` INTEGER NOT NULL, `ABPlaybackPercentage` REAL NOT NULL, `lookAheadMaxSegmentCount` INTEGER NOT NULL, `lookAheadBackupLevel` INTEGER NOT NULL, `playerBackupLevel` INTEGER NOT NULL, `playAssureProcessingMode` INTEGER NOT NULL, `eventMaxDefer` INTEGER NOT NULL, `eventMaxBuffer` INTEGER NOT NULL, `modified_at` INTEGER NOT NULL, `lastevent_timestamp` INTEGER NOT NULL, `deviceCreated` INTEGER NOT NULL, `userCreated` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `common_registry_settings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `registry_key` TEXT NOT NULL, `registry_value` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The stored identity hash must equal the first hash string passed to
                // RoomOpenHelper below; on later opens Room checks the two against each other.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '203c95959275958d86bf5ce4c4147de6')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Used for destructive migration: only these three tables are dropped, and the
                // registered callbacks are then told through onDestructiveMigration.
                _db.execSQL("DROP TABLE IF EXISTS `common_events`");
                _db.execSQL("DROP TABLE IF EXISTS `common_server_settings`");
                _db.execSQL("DROP TABLE IF EXISTS `common_registry_settings`");
                // mCallbacks is null when no callbacks were registered; otherwise each is invoked
                // in list order.
                if (CommonDatabase_Impl.this.mCallbacks != null) {
                    int _size = CommonDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        CommonDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (CommonDatabase_Impl.this.mCallbacks != null) {
                    int _size = CommonDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        CommonDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The connection is stored before tracker setup and the callbacks, so the work
                // that follows runs against this open database.
                CommonDatabase_Impl.this.mDatabase = _db;
                // Prepares change tracking for the three tables on this connection, which
                // observers of the tables rely on.
                CommonDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (CommonDatabase_Impl.this.mCallbacks != null) {
                    int _size = CommonDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        CommonDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
                // After migrations run, any FTS sync triggers are removed from the file.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                HashMap<String, Column> _columnsEvent = new HashMap(5);
                // Arguments are column name, type affinity, not-null flag, primary-key position (1
                // for id, 0 for every other column) and default value (none).
                _columnsEvent.put("id", new Column("id", "INTEGER", true, 1, null, 1));
                _columnsEvent.put("timestamp", new Column("timestamp", "INTEGER", true, 0, null, 1));
                _columnsEvent.put("event_type", new Column("event_type", "INTEGER", true, 0, null, 1));
                _columnsEvent.put("asset_uuid", new Column("asset_uuid", "TEXT", false, 0, null, 1));
                _columnsEvent.put("json_data", new Column("json_data", "TEXT", false, 0, null, 1));
                HashSet<ForeignKey> _foreignKeysEvent = new HashSet(0);
                HashSet<Index> _indicesEvent = new HashSet(0);
                TableInfo _infoEvent = new TableInfo("common_events", _columnsEvent, _foreignKeysEvent, _indicesEvent);
                // Reads the table's real layout from the database; equality compares columns,
                // foreign keys and indices, so every column in the CREATE statement must also
                // appear in this map.
                TableInfo _existingEvent = TableInfo.read(_db, "common_events");
                if (!_infoEvent.equals(_existingEvent)) {
                    return new ValidationResult(false, "common_events(com.briridor.common.data.events.Event).\n Expected:\n" + _infoEvent + "\n Found:\n" + _existingEvent);
                } else {
                    // Capacity 41 matches the number of columns in common_server_settings; a
                    // column present in only one of the CREATE statement and this map makes
                    // validation fail.
                    HashMap<String, Column> _columnsServerSettings = new HashMap(41);
                    _columnsServerSettings.put("id", new Column("id", "INTEGER", true, 1, null, 1));
                    _columnsServerSettings.put("maxDevicesAllowedForDownload", new Column("maxDevicesAllowedForDownload", "INTEGER", true, 0, null, 1));
                    _columnsServerSettings.put("maxOfflineTime", new Column("maxOfflineTime", "INTEGER", true, 0, null, 1));
                    _columnsServerSettings.put("expireAfterPlay", new Column("expireAfterPlay", "INTEGER", true, 0, null, 1));
                    _columnsServerSettings.put("expireAfterDownload", new Column("expireAfterDownload", "INTEGER", true, 0, null, 1));
                    _columnsServerSettings.put("usedDownloadQuota", new Column("usedDownloadQuota", "INTEGER", true, 0, null, 1));
                    _columnsServerSettings.put("downloadEnabled", new Column("downloadEnabled", "INTEGER", true, 0, null, 1));
                    _columnsServerSettings.put("deviceId", new Column("deviceId", "TEXT", false, 0, null, 1));
                    _columnsServerSettings.put("externalDeviceId", new Column("externalDeviceId", "TEXT", false, 0, null, 1));
                    _columnsServerSettings.put("deviceUserId", new Column("deviceUserId", "TEXT", false, 0, null, 1));
                    _columnsServerSettings.put("deviceNickname", new Column("deviceNickname", "TEXT", false, 0, null, 1));
                    _columnsServerSettings.put("deviceNotificationToken", new Column("deviceNotificationToken", "TEXT", false, 0, null, 1));
                    _columnsServerSettings.put("authenticationStatus", new Column("authenticationStatus", "INTEGER", true, 0, null, 1));
                    _columnsServerSettings.put("lastAuthentication", new Column("lastAuthentication", "INTEGER", true, 0, null, 1));
                    _columnsServerSettings.put("publicKey", new Column("publicKey", "TEXT", false, 0, null, 1));
                    _columnsServerSettings.put("privateKey", new Column("privateKey", "TEXT", false, 0, null, 1));
                    _columnsServerSettings.put("serverUrl", new Column("serverUrl", "TEXT", false, 0, null, 1));
                    _columnsServerSettings.put("serverDisabled", new Column("serverDisabled", "INTEGER", true, 0, null, 1));
                    _columnsServerSettings.put("maxPermittedDownloads", new Column("maxPermittedDownloads", "INTEGER", true, 0, null, 1));
                    _columnsServerSettings.put("maxAccountDownload", new Column("maxAccountDownload", "INTEGER", true, 0, null, 1));
                    _columnsServerSettings.put("maxAssetDownloads", new Column("maxAssetDownloads", "INTEGER", true, 0, null, 1));
                    _columnsServerSettings.put("startupTime", new Column("startupTime", "INTEGER", true, 0, null, 1));
                    _columnsServerSettings.put("requirePermissionOnQueued", new Column("requirePermissionOnQueued", "INTEGER", true, 0, null, 1));
                    _columnsServerSettings.put("licenseKey", new Column("licenseKey", "TEXT", false, 0, null, 1));
                    _columnsServerSettings.put("licenseSignature", new Column("licenseSignature", "TEXT", false, 0, null, 1));
                    _columnsServerSettings.put("maxAssetCopies", new Column("maxAssetCopies", "INTEGER", true, 0, null, 1));
                    _columnsServerSettings.put("appLaunchFrequencyDays", new Column("appLaunchFrequencyDays", "INTEGER", true, 0, null, 1));
                    _columnsServerSettings.put("appLaunchCount", new Column("appLaunchCount", "INTEGER", true, 0, null, 1));
                    _columnsServerSettings.put("appLaunchLastTimestamp", new Column("appLaunchLastTimestamp", "INTEGER", true, 0, null, 1));
                    _columnsServerSettings.put("playbackMetricsCollectionOptOut", new Column("playbackMetricsCollectionOptOut", "INTEGER", true, 0, null, 1));
                    // The only REAL column in the schema; changing its type in one place only
                    // would also fail validation.
                    _columnsServerSettings.put("ABPlaybackPercentage", new Column("ABPlaybackPercentage", "REAL", true, 0, null, 1));
                    _columnsServerSettings.put("lookAheadMaxSegmentCount", new Column("lookAheadMaxSegmentCount", "INTEGER", true, 0, null, 1));
                    _columnsServerSettings.put("lookAheadBackupLevel", new Column("lookAheadBackupLevel", "INTEGER", true, 0, null, 1));
                    _columnsServerSettings.put("playerBackupLevel", new Column("playerBackupLevel", "INTEGER", true, 0, null, 1));
                    _columnsServerSettings.put("playAssureProcessingMode", new Column("playAssureProcessingMode", "INTEGER", true, 0, null, 1));
                    _columnsServerSettings.put("eventMaxDefer", new Column("eventMaxDefer", "INTEGER", true, 0, null, 1));
                    _columnsServerSettings.put("eventMaxBuffer", new Column("eventMaxBuffer", "INTEGER", true, 0, null, 1));
                    _columnsServerSettings.put("modified_at", new Column("modified_at", "INTEGER", true, 0, null, 1));
                    _columnsServerSettings.put("lastevent_timestamp", new Column("lastevent_timestamp", "INTEGER", true, 0, null, 1));
                    _columnsServerSettings.put("deviceCreated", new Column("deviceCreated", "INTEGER", true, 0, null, 1));
                    _columnsServerSettings.put("userCreated", new Column("userCreated", "INTEGER", true, 0, null, 1));
                    HashSet<ForeignKey> _foreignKeysServerSettings = new HashSet(0);
                    HashSet<Index> _indicesServerSettings = new HashSet(0);
                    TableInfo _infoServerSettings = new TableInfo("common_server_settings", _columnsServerSettings, _foreignKeysServerSettings, _indicesServerSettings);
                    TableInfo _existingServerSettings = TableInfo.read(_db, "common_server_settings");
                    if (!_infoServerSettings.equals(_existingServerSettings)) {
                        return new ValidationResult(false, "common_server_settings(com.briridor.common.data.ServerSettings).\n Expected:\n" + _infoServerSettings + "\n Found:\n" + _existingServerSettings);
                    } else {
                        HashMap<String, Column> _columnsRegistrySettings = new HashMap(3);
                        _columnsRegistrySettings.put("id", new Column("id", "INTEGER", true, 1, null, 1));
                        // registry_key is the only not-null TEXT column in the three tables,
                        // matching its NOT NULL in the CREATE statement.
                        _columnsRegistrySettings.put("registry_key", new Column("registry_key", "TEXT", true, 0, null, 1));
                        _columnsRegistrySettings.put("registry_value", new Column("registry_value", "TEXT", false, 0, null, 1));
                        HashSet<ForeignKey> _foreignKeysRegistrySettings = new HashSet(0);
                        HashSet<Index> _indicesRegistrySettings = new HashSet(0);
                        TableInfo _infoRegistrySettings = new TableInfo("common_registry_settings", _columnsRegistrySettings, _foreignKeysRegistrySettings, _indicesRegistrySettings);
                        TableInfo _existingRegistrySettings = TableInfo.read(_db, "common_registry_settings");
                        if (_infoRegistrySettings.equals(_existingRegistrySettings)) {
                            return new ValidationResult(true, null);
                        }
                        return new ValidationResult(false, "common_registry_settings(com.briridor.common.data.RegistrySetting).\n Expected:\n" + _infoRegistrySettings + "\n Found:\n" + _existingRegistrySettings);
                    }
                }
            }
        }, "203c95959275958d86bf5ce4c4147de6", "bf8f4ed581c94a26894752a8dfef2036");
        // Builds the platform open helper on the configured file name, with RoomOpenHelper as its
        // callback so the delegate above runs on create, upgrade and open.
        return config.sqliteOpenHelperFactory.create(Configuration.builder(config.context).name(config.name).callback(_openHelper).build());
    }

    /**
     * Deletes every row of the three tables in one transaction (the tables themselves stay).
     * Foreign keys are switched off for the deletes and checked again afterwards, and the file is
     * vacuumed unless the database is still in a transaction.
     */
    @Override
    public void clearAllTables() {
        // Rejects calls from the main thread, since the deletes, checkpoint and VACUUM block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
        try {
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = FALSE");
            }
            super.beginTransaction();
            if (_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            }
            // No foreign keys are declared between these tables, so the order of the deletes does
            // not change the result.
            _db.execSQL("DELETE FROM `common_events`");
            _db.execSQL("DELETE FROM `common_server_settings`");
            _db.execSQL("DELETE FROM `common_registry_settings`");
            super.setTransactionSuccessful();
        } finally {
            // Runs even when a delete throws: the transaction ends and rolls back unless it was
            // marked successful, and foreign keys are switched back on for old API levels.
            super.endTransaction();
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = TRUE");
            }
            // The full checkpoint moves write-ahead log content into the main file before VACUUM;
            // the returned cursor is closed at once because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped when the caller still holds
            // an outer one.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        // There are no auto-migrations, so moving between versions relies on whatever migrations
        // the builder is given.
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration specs are required, matching the empty list above.
        return new HashSet();
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps each DAO interface to the converter classes its implementation reports, so Room can
        // check that the converters it needs were provided.
        HashMap<Class<?>, List<Class<?>>> map = new HashMap();
        map.put(EventDao.class, EventDaoImpl.getRequiredConverters());
        map.put(ServerSettingsDao.class, CommonServerSettingsDao.getRequiredConverters());
        map.put(RegistryDao.class, RegistryDaoImpl.getRequiredConverters());
        return map;
    }
}
