/*
 * Reads and writes the device and server settings in the common_server_settings table, mapping its
 * 41 columns to and from Preferences objects. Whole rows go in through one insert-or-replace
 * adapter. Each single-purpose setter runs a prepared UPDATE, built once in the constructor and
 * shared across calls, that overwrites chosen columns on every row and, except for
 * lastevent_timestamp, stamps modified_at. Reads take the highest-id row, either once through
 * getSettings or as a Flow from observeSettings that re-queries on table changes. Blocking methods
 * first check that they are not inside a suspending transaction, wrap writes in a transaction and
 * release pooled statements in finally blocks.
 */
package app.database;

import android.database.Cursor;

import settings.Preferences;
import kotlinx.coroutines.flow.Flow;
import androidx.room.EntityInsertionAdapter;
import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements the abstract ServerSettingsDao operations against one RoomDatabase. All state is
 * final and set in the constructor: the database handle, the insertion adapter and the shared
 * UPDATE statements. Room reuses each shared statement across calls and hands out a fresh one when
 * the cached statement is busy.
 */
public final class CommonServerSettingsDao extends ServerSettingsDao {
  /**
   * The database that every query and transaction runs against. getDatabase hands this same
   * instance to callers of the static helper.
   */
  public final RoomDatabase __db;

  /**
   * Writes a full Preferences row with INSERT OR REPLACE. Both insertSettings and updateSettings
   * use it, so they behave the same way on an existing id.
   */
  public final EntityInsertionAdapter<Preferences> __insertionAdapterOfPreferences;

  /**
   * Prepared UPDATE of lastevent_timestamp, used by setLaunchTimestamp. It is the only shared
   * statement here that leaves modified_at untouched.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateLastEventTimestamp;

  /**
   * Prepared UPDATE of deviceId plus modified_at, run by countDevicesSince.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateDeviceId;

  /**
   * Prepared UPDATE of externalDeviceId plus modified_at, run by setServerUrl.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateExternalDeviceId;

  public final SharedSQLiteStatement __preparedStmtOfUpdateDeviceUserId;

  public final SharedSQLiteStatement __preparedStmtOfUpdatePrivateKey;

  public final SharedSQLiteStatement __preparedStmtOfUpdatePublicKey;

  public final SharedSQLiteStatement __preparedStmtOfUpdateStartupTime;

  /**
   * Prepared UPDATE of downloadEnabled plus modified_at, run by setDownloadEnabled.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateDownloadEnabled;

  /**
   * Prepared UPDATE of authenticationStatus, lastAuthentication and modified_at, run by
   * updateDownloadQuota.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateAuthentication;

  /**
   * Prepared UPDATE of deviceNotificationToken plus modified_at, run by updatePublicKey.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateNotificationToken;

  /**
   * Prepared UPDATE of appLaunchCount plus modified_at, run by updateUsedQuota.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateAppLaunchCount;

  /**
   * Prepared statement that zeroes both app-launch columns and stamps modified_at, run by
   * deleteOlderThan.
   */
  public final SharedSQLiteStatement __preparedStmtOfResetAppLaunch;

  /**
   * Prepared UPDATE of appLaunchLastTimestamp plus modified_at, run by updateLaunchInfo.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateAppLaunchTimestamp;

  /**
   * Prepared UPDATE of five registration columns plus modified_at in one statement, run by
   * updateDeviceRegistration so that those columns change together.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateDeviceCredentials;

  /**
   * Prepared UPDATE of licenseKey, licenseSignature and modified_at, run by updateAuthentication.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateLicense;

  /**
   * Prepared UPDATE that sets authenticationStatus and zeroes the app-launch columns, run by
   * setLaunchCount.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateAuthAndResetLaunch;

  /**
   * Prepared UPDATE of downloadEnabled, deviceNickname, deviceCreated and modified_at, run by
   * updateServerStatus.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateDownloadAndNickname;

  /**
   * Builds the adapter and every shared statement up front. Each createQuery only returns SQL, and
   * Room compiles it when that statement is first acquired, so constructing the DAO does no SQL
   * work.
   */
  public CommonServerSettingsDao(final RoomDatabase __db) {
    this.__db = __db;
    // The adapter's createQuery and bind must agree. The column list names 41 columns, and bind
    // fills positions 1 to 41 in exactly that column order.
    this.__insertionAdapterOfPreferences = new EntityInsertionAdapter<Preferences>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 becomes NULL so that SQLite assigns a new row id
        return "INSERT OR REPLACE INTO `common_server_settings` (`id`,`maxDevicesAllowedForDownload`,`maxOfflineTime`,`expireAfterPlay`,`expireAfterDownload`,`usedDownloadQuota`,`downloadEnabled`,`deviceId`,`externalDeviceId`,`deviceUserId`,`deviceNickname`,`deviceNotificationToken`,`authenticationStatus`,`lastAuthentication`,`publicKey`,`privateKey`,`serverUrl`,`serverDisabled`,`maxPermittedDownloads`,`maxAccountDownload`,`maxAssetDownloads`,`startupTime`,`requirePermissionOnQueued`,`licenseKey`,`licenseSignature`,`maxAssetCopies`,`appLaunchFrequencyDays`,`appLaunchCount`,`appLaunchLastTimestamp`,`playbackMetricsCollectionOptOut`,`ABPlaybackPercentage`,`lookAheadMaxSegmentCount`,`lookAheadBackupLevel`,`playerBackupLevel`,`playAssureProcessingMode`,`eventMaxDefer`,`eventMaxBuffer`,`modified_at`,`lastevent_timestamp`,`deviceCreated`,`userCreated`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Called by the adapter once per insert with an acquired statement. It binds by position
      // only. Adding, removing or reordering a column therefore means changing the createQuery
      // list, this method and both read mappings (observeSettings and getSettings) together.
      @Override
      public void bind(final SupportSQLiteStatement statement,
          final Preferences entity) {
        // The id goes in as a long. Together with the nullif in the query, an id of 0 inserts a
        // new row, while an id of 3 replaces the row whose id is 3 under OR REPLACE.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getMaxDevicesAllowedForDownload());
        statement.bindLong(3, entity.getMaxOfflineTime());
        statement.bindLong(4, entity.getExpireAfterPlay());
        statement.bindLong(5, entity.getExpireAfterDownload());
        statement.bindLong(6, entity.getUsedDownloadQuota());
        // Booleans are stored as integers, 1 for true and 0 for false. The read paths turn any
        // non-zero value back into true.
        final int _tmp = entity.getDownloadEnabled() ? 1 : 0;
        statement.bindLong(7, _tmp);
        // Nullable strings need an explicit bindNull, because Android statement binding rejects a
        // null passed to bindString. The same pattern repeats for every text column below.
        if (entity.getDeviceId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getDeviceId());
        }
        if (entity.getExternalDeviceId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getExternalDeviceId());
        }
        if (entity.getDeviceUserId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getDeviceUserId());
        }
        if (entity.getDeviceNickname() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getDeviceNickname());
        }
        if (entity.getDeviceNotificationToken() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getDeviceNotificationToken());
        }
        // Numeric columns are bound directly with no null check, so rows written by this adapter
        // always carry a number here, never NULL.
        statement.bindLong(13, entity.getAuthenticationStatus());
        statement.bindLong(14, entity.getLastAuthentication());
        if (entity.getPublicKey() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getPublicKey());
        }
        if (entity.getPrivateKey() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getPrivateKey());
        }
        if (entity.getServerUrl() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getServerUrl());
        }
        // serverDisabled uses the same 1/0 encoding as downloadEnabled. So do
        // requirePermissionOnQueued and playbackMetricsCollectionOptOut below.
        final int _tmp_1 = entity.getServerDisabled() ? 1 : 0;
        statement.bindLong(18, _tmp_1);
        statement.bindLong(19, entity.getMaxPermittedDownloads());
        statement.bindLong(20, entity.getMaxAccountDownload());
        statement.bindLong(21, entity.getMaxAssetDownloads());
        statement.bindLong(22, entity.getStartupTime());
        final int _tmp_2 = entity.getRequirePermissionOnQueued() ? 1 : 0;
        statement.bindLong(23, _tmp_2);
        if (entity.getLicenseKey() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getLicenseKey());
        }
        if (entity.getLicenseSignature() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, entity.getLicenseSignature());
        }
        statement.bindLong(26, entity.getMaxAssetCopies());
        statement.bindLong(27, entity.getAppLaunchFrequencyDays());
        statement.bindLong(28, entity.getAppLaunchCount());
        statement.bindLong(29, entity.getAppLaunchLastTimestamp());
        final int _tmp_3 = entity.getPlaybackMetricsCollectionOptOut() ? 1 : 0;
        statement.bindLong(30, _tmp_3);
        // ABPlaybackPercentage is the only floating-point column. It is bound with bindDouble and
        // read back with getDouble.
        statement.bindDouble(31, entity.getABPlaybackPercentage());
        statement.bindLong(32, entity.getLookAheadMaxSegmentCount());
        statement.bindLong(33, entity.getLookAheadBackupLevel());
        statement.bindLong(34, entity.getPlayerBackupLevel());
        statement.bindLong(35, entity.getPlayAssureProcessingMode());
        statement.bindLong(36, entity.getEventMaxDefer());
        statement.bindLong(37, entity.getEventMaxBuffer());
        // Here modified_at comes from the entity itself, whereas the UPDATE methods take it as a
        // separate argument. A caller that wants a fresh stamp on a full write must set it on the
        // Preferences first.
        statement.bindLong(38, entity.getModifiedAt());
        // setLaunchTimestamp also writes lastevent_timestamp. A later full insert or replace
        // overwrites that stored value with the entity's value.
        statement.bindLong(39, entity.getLastEventTimestamp());
        statement.bindLong(40, entity.getDeviceCreated());
        statement.bindLong(41, entity.getUserCreated());
      }
    };
    // None of the shared UPDATE statements has a WHERE clause, so each one writes every row of
    // common_server_settings. The reads only ever surface the highest-id row.
    this.__preparedStmtOfUpdateLastEventTimestamp = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // One placeholder. Unlike the statements that follow, this one does not set modified_at.
        final String _query = "UPDATE common_server_settings SET lastevent_timestamp=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDeviceId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Two placeholders in order: the new deviceId, then the modified_at stamp.
        final String _query = "UPDATE common_server_settings SET deviceId=?, modified_at=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateExternalDeviceId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE common_server_settings SET externalDeviceId=?, modified_at=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDeviceUserId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE common_server_settings SET deviceUserId=?, modified_at=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePrivateKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE common_server_settings SET privateKey=?, modified_at=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePublicKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE common_server_settings SET publicKey=?, modified_at=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStartupTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE common_server_settings SET startupTime=?, modified_at=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDownloadEnabled = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE common_server_settings SET downloadEnabled=?, modified_at=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAuthentication = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Three placeholders: authenticationStatus, lastAuthentication, then modified_at.
        // updateDownloadQuota binds its status, downloadQuota and timestamp arguments to them in
        // that order.
        final String _query = "UPDATE common_server_settings SET authenticationStatus=?, lastAuthentication=?, modified_at=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateNotificationToken = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE common_server_settings SET deviceNotificationToken=?, modified_at=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAppLaunchCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE common_server_settings SET appLaunchCount=?, modified_at=?";
        return _query;
      }
    };
    this.__preparedStmtOfResetAppLaunch = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both launch columns are zeroed with literals, so modified_at is the single placeholder
        // and position 1 is the only index to bind.
        final String _query = "UPDATE common_server_settings SET appLaunchLastTimestamp=0 , appLaunchCount=0, modified_at=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAppLaunchTimestamp = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE common_server_settings SET appLaunchLastTimestamp=?, modified_at=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDeviceCredentials = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Six placeholders, filled by updateDeviceRegistration in this column order. startupTime
        // is fifth and modified_at is last.
        final String _query = "UPDATE common_server_settings SET externalDeviceId=?, deviceUserId=?, privateKey=?, publicKey=?, startupTime=?, modified_at=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLicense = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholders in order: licenseKey, licenseSignature, modified_at.
        final String _query = "UPDATE common_server_settings SET licenseKey=?, licenseSignature=?, modified_at=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAuthAndResetLaunch = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only two placeholders: authenticationStatus first and modified_at second. The zeroed
        // launch columns are literals, as in the reset statement above.
        final String _query = "UPDATE common_server_settings SET authenticationStatus=?, appLaunchLastTimestamp=0 , appLaunchCount=0, modified_at=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDownloadAndNickname = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Four placeholders: downloadEnabled as 1/0, deviceNickname, deviceCreated and
        // modified_at.
        final String _query = "UPDATE common_server_settings SET downloadEnabled=?, deviceNickname=?, deviceCreated=?, modified_at=?";
        return _query;
      }
    };
  }

  /**
   * Writes the whole Preferences as one row inside a transaction. Because the adapter uses INSERT
   * OR REPLACE with nullif on id, a settings object with id 0 adds a row that receives a new id.
   * One whose id already exists replaces that row in place rather than failing on the duplicate
   * key.
   */
  @Override
  public void insertSettings(final Preferences settings) {
    // Throws if the caller is inside a suspending Room transaction, where this blocking DAO call
    // is not allowed.
    __db.assertNotSuspendingTransaction();
    // If insert throws, setTransactionSuccessful is skipped, and endTransaction in the finally
    // block rolls the write back instead of committing it.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPreferences.insert(settings);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the same insert-or-replace as insertSettings, not an UPDATE. An existing id is replaced,
   * while an id of 0, or one not yet present, adds a row.
   */
  @Override
  public void updateSettings(final Preferences settings) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPreferences.insert(settings);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Stores timestamp in lastevent_timestamp on every row within a transaction and leaves
   * modified_at alone. getLastRowId reads the value back.
   */
  @Override
  public void setLaunchTimestamp(final long timestamp) {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared compiled statement, or a new one if another caller holds it. It is bound
    // before the transaction starts and handed back only after the transaction ends.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastEventTimestamp.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, timestamp);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // The transaction is closed before the statement is released. Both steps run in finally, so
      // a failed update still rolls back and the statement still returns to the pool.
      __db.endTransaction();
      __preparedStmtOfUpdateLastEventTimestamp.release(_stmt);
    }
  }

  /**
   * Returns the lastevent_timestamp value, not a row id. With no ORDER BY, the first row SQLite
   * yields is used. After setLaunchTimestamp every row holds the same value, so the choice of row
   * only matters for rows written since by full inserts.
   */
  @Override
  public long getLastRowId() {
    final String _sql = "SELECT lastevent_timestamp FROM common_server_settings";
    // Pooled query object with zero bind arguments. It must be released, which the finally block
    // does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false skips copying the cursor into memory, and null means the query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // Only the first column of the first row is read. For example, a row holding 42 yields 42,
      // and an empty table yields 0L.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      // The cursor is closed before the query object returns to its pool, on both normal and
      // exceptional exits.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Writes deviceId and modified_at on every row, commits in a transaction, and returns how many
   * rows the update changed. That is 1 for a table with a single settings row and 0 for an empty
   * table.
   */
  @Override
  public int countDevicesSince(final String deviceId, final long timestamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDeviceId.acquire();
    int _argIndex = 1;
    // A null deviceId is stored as SQL NULL rather than passed to bindString.
    if (deviceId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, deviceId);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, timestamp);
    __db.beginTransaction();
    try {
      // The count is captured before committing so it can be returned from inside the try, while
      // the finally block still ends the transaction and releases the statement.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDeviceId.release(_stmt);
    }
  }

  /**
   * Writes the externalDeviceId argument into the externalDeviceId column and timestamp into
   * modified_at on every row, with a null argument stored as NULL.
   */
  @Override
  public void setServerUrl(final String externalDeviceId, final long timestamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateExternalDeviceId.acquire();
    int _argIndex = 1;
    if (externalDeviceId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, externalDeviceId);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, timestamp);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateExternalDeviceId.release(_stmt);
    }
  }

  /**
   * Sets downloadEnabled and modified_at on every row inside a transaction.
   */
  @Override
  public void setDownloadEnabled(final boolean downloadEnabled, final long timestamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDownloadEnabled.acquire();
    int _argIndex = 1;
    // true binds 1 and false binds 0, matching the encoding the adapter and the readers use.
    final int _tmp = downloadEnabled ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, timestamp);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDownloadEnabled.release(_stmt);
    }
  }

  /**
   * Binds by position: status goes to authenticationStatus, downloadQuota to lastAuthentication,
   * and timestamp to modified_at. For example, the arguments (2, 500, 900) leave every row with
   * authenticationStatus 2, lastAuthentication 500 and modified_at 900.
   */
  @Override
  public void updateDownloadQuota(final int status, final long downloadQuota, final long timestamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAuthentication.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, downloadQuota);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, timestamp);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAuthentication.release(_stmt);
    }
  }

  /**
   * Stores notificationToken in deviceNotificationToken and modifiedTimestamp in modified_at on
   * every row. A null token clears the column to NULL.
   */
  @Override
  public void updatePublicKey(final String notificationToken,
      final long modifiedTimestamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNotificationToken.acquire();
    int _argIndex = 1;
    if (notificationToken == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, notificationToken);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, modifiedTimestamp);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateNotificationToken.release(_stmt);
    }
  }

  /**
   * Writes count into appLaunchCount and modifiedTimestamp into modified_at on every row. The
   * count replaces the stored value outright; nothing here adds to the previous count.
   */
  @Override
  public void updateUsedQuota(final int count, final long modifiedTimestamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAppLaunchCount.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, count);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, modifiedTimestamp);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAppLaunchCount.release(_stmt);
    }
  }

  /**
   * Runs an UPDATE, so no rows are removed. It zeroes appLaunchLastTimestamp and appLaunchCount on
   * every row and stores timestamp as modified_at. For example, a row with count 5 and last launch
   * 300 holds 0, 0 and modified_at 900 after a call with 900.
   */
  @Override
  public void deleteOlderThan(final long timestamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetAppLaunch.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, timestamp);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetAppLaunch.release(_stmt);
    }
  }

  /**
   * Stores timestamp in appLaunchLastTimestamp and modifiedTimestamp in modified_at on every row.
   * appLaunchCount is left as it was; resetting it goes through deleteOlderThan or setLaunchCount.
   */
  @Override
  public void updateLaunchInfo(final long timestamp, final long modifiedTimestamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAppLaunchTimestamp.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, timestamp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, modifiedTimestamp);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAppLaunchTimestamp.release(_stmt);
    }
  }

  /**
   * Returns a Flow that runs the query when collected and again each time Room reports a change to
   * common_server_settings. Each run emits the highest-id row as a Preferences, or null when the
   * table is empty.
   */
  @Override
  public Flow<Preferences> observeSettings() {
    // When several rows exist, ORDER BY id DESC LIMIT 1 picks the one with the highest id.
    final String _sql = "SELECT * FROM common_server_settings ORDER BY id DESC LIMIT 1";
    // The query object is acquired once for the Flow's whole life and reused on every re-run. It
    // is released only in finalize below, not after each emission.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means the callable is not wrapped in a transaction. The table array lists what Room
    // watches for invalidation, so writes to other tables do not trigger a re-query.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"common_server_settings"}, new Callable<Preferences>() {
      @Override
      public Preferences call() throws Exception {
        // Each emission opens a new cursor on the shared query. Unlike the blocking methods, this
        // path makes no assertNotSuspendingTransaction call.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name, so the order of the columns SELECT * returns
          // does not have to match the constructor order.
          final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
          final int _cursorIndexOfMaxDevicesAllowedForDownload = CursorUtil.getColumnIndex(_cursor, "maxDevicesAllowedForDownload");
          final int _cursorIndexOfMaxOfflineTime = CursorUtil.getColumnIndex(_cursor, "maxOfflineTime");
          final int _cursorIndexOfExpireAfterPlay = CursorUtil.getColumnIndex(_cursor, "expireAfterPlay");
          final int _cursorIndexOfExpireAfterDownload = CursorUtil.getColumnIndex(_cursor, "expireAfterDownload");
          final int _cursorIndexOfUsedDownloadQuota = CursorUtil.getColumnIndex(_cursor, "usedDownloadQuota");
          final int _cursorIndexOfDownloadEnabled = CursorUtil.getColumnIndex(_cursor, "downloadEnabled");
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndex(_cursor, "deviceId");
          final int _cursorIndexOfExternalDeviceId = CursorUtil.getColumnIndex(_cursor, "externalDeviceId");
          final int _cursorIndexOfDeviceUserId = CursorUtil.getColumnIndex(_cursor, "deviceUserId");
          final int _cursorIndexOfDeviceNickname = CursorUtil.getColumnIndex(_cursor, "deviceNickname");
          final int _cursorIndexOfDeviceNotificationToken = CursorUtil.getColumnIndex(_cursor, "deviceNotificationToken");
          final int _cursorIndexOfAuthenticationStatus = CursorUtil.getColumnIndex(_cursor, "authenticationStatus");
          final int _cursorIndexOfLastAuthentication = CursorUtil.getColumnIndex(_cursor, "lastAuthentication");
          final int _cursorIndexOfPublicKey = CursorUtil.getColumnIndex(_cursor, "publicKey");
          final int _cursorIndexOfPrivateKey = CursorUtil.getColumnIndex(_cursor, "privateKey");
          final int _cursorIndexOfServerUrl = CursorUtil.getColumnIndex(_cursor, "serverUrl");
          final int _cursorIndexOfServerDisabled = CursorUtil.getColumnIndex(_cursor, "serverDisabled");
          final int _cursorIndexOfMaxPermittedDownloads = CursorUtil.getColumnIndex(_cursor, "maxPermittedDownloads");
          final int _cursorIndexOfMaxAccountDownload = CursorUtil.getColumnIndex(_cursor, "maxAccountDownload");
          final int _cursorIndexOfMaxAssetDownloads = CursorUtil.getColumnIndex(_cursor, "maxAssetDownloads");
          final int _cursorIndexOfStartupTime = CursorUtil.getColumnIndex(_cursor, "startupTime");
          final int _cursorIndexOfRequirePermissionOnQueued = CursorUtil.getColumnIndex(_cursor, "requirePermissionOnQueued");
          final int _cursorIndexOfLicenseKey = CursorUtil.getColumnIndex(_cursor, "licenseKey");
          final int _cursorIndexOfLicenseSignature = CursorUtil.getColumnIndex(_cursor, "licenseSignature");
          final int _cursorIndexOfMaxAssetCopies = CursorUtil.getColumnIndex(_cursor, "maxAssetCopies");
          final int _cursorIndexOfAppLaunchFrequencyDays = CursorUtil.getColumnIndex(_cursor, "appLaunchFrequencyDays");
          final int _cursorIndexOfAppLaunchCount = CursorUtil.getColumnIndex(_cursor, "appLaunchCount");
          final int _cursorIndexOfAppLaunchLastTimestamp = CursorUtil.getColumnIndex(_cursor, "appLaunchLastTimestamp");
          final int _cursorIndexOfPlaybackMetricsCollectionOptOut = CursorUtil.getColumnIndex(_cursor, "playbackMetricsCollectionOptOut");
          final int _cursorIndexOfABPlaybackPercentage = CursorUtil.getColumnIndex(_cursor, "ABPlaybackPercentage");
          final int _cursorIndexOfLookAheadMaxSegmentCount = CursorUtil.getColumnIndex(_cursor, "lookAheadMaxSegmentCount");
          final int _cursorIndexOfLookAheadBackupLevel = CursorUtil.getColumnIndex(_cursor, "lookAheadBackupLevel");
          final int _cursorIndexOfPlayerBackupLevel = CursorUtil.getColumnIndex(_cursor, "playerBackupLevel");
          final int _cursorIndexOfPlayAssureProcessingMode = CursorUtil.getColumnIndex(_cursor, "playAssureProcessingMode");
          final int _cursorIndexOfEventMaxDefer = CursorUtil.getColumnIndex(_cursor, "eventMaxDefer");
          final int _cursorIndexOfEventMaxBuffer = CursorUtil.getColumnIndex(_cursor, "eventMaxBuffer");
          final int _cursorIndexOfModifiedTimestamp = CursorUtil.getColumnIndex(_cursor, "modified_at");
          final int _cursorIndexOfLastEventTimestamp = CursorUtil.getColumnIndex(_cursor, "lastevent_timestamp");
          final int _cursorIndexOfDeviceCreated = CursorUtil.getColumnIndex(_cursor, "deviceCreated");
          final int _cursorIndexOfUserCreated = CursorUtil.getColumnIndex(_cursor, "userCreated");
          final Preferences _result;
          // An empty table skips the mapping and emits null, so collectors must handle a missing
          // settings row.
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final long _tmpMaxDevicesAllowedForDownload;
            _tmpMaxDevicesAllowedForDownload = _cursor.getLong(_cursorIndexOfMaxDevicesAllowedForDownload);
            final long _tmpMaxOfflineTime;
            _tmpMaxOfflineTime = _cursor.getLong(_cursorIndexOfMaxOfflineTime);
            final long _tmpExpireAfterPlay;
            _tmpExpireAfterPlay = _cursor.getLong(_cursorIndexOfExpireAfterPlay);
            final long _tmpExpireAfterDownload;
            _tmpExpireAfterDownload = _cursor.getLong(_cursorIndexOfExpireAfterDownload);
            final long _tmpUsedDownloadQuota;
            _tmpUsedDownloadQuota = _cursor.getLong(_cursorIndexOfUsedDownloadQuota);
            final boolean _tmpDownloadEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDownloadEnabled);
            // Any non-zero integer reads as true. The writers here only ever store 0 or 1.
            _tmpDownloadEnabled = _tmp != 0;
            final String _tmpDeviceId;
            if (_cursor.isNull(_cursorIndexOfDeviceId)) {
              _tmpDeviceId = null;
            } else {
              _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
            }
            // From here on the local names do not follow the columns: this value comes from
            // externalDeviceId, and the next two from deviceUserId and deviceNickname. What
            // matters is the argument position in the Preferences constructor, which follows the
            // INSERT column order.
            final String _tmpServerUrl;
            if (_cursor.isNull(_cursorIndexOfExternalDeviceId)) {
              _tmpServerUrl = null;
            } else {
              _tmpServerUrl = _cursor.getString(_cursorIndexOfExternalDeviceId);
            }
            final String _tmpPublicKey;
            if (_cursor.isNull(_cursorIndexOfDeviceUserId)) {
              _tmpPublicKey = null;
            } else {
              _tmpPublicKey = _cursor.getString(_cursorIndexOfDeviceUserId);
            }
            final String _tmpPrivateKey;
            if (_cursor.isNull(_cursorIndexOfDeviceNickname)) {
              _tmpPrivateKey = null;
            } else {
              _tmpPrivateKey = _cursor.getString(_cursorIndexOfDeviceNickname);
            }
            final String _tmpDeviceNotificationToken;
            if (_cursor.isNull(_cursorIndexOfDeviceNotificationToken)) {
              _tmpDeviceNotificationToken = null;
            } else {
              _tmpDeviceNotificationToken = _cursor.getString(_cursorIndexOfDeviceNotificationToken);
            }
            final int _tmpAuthenticationStatus;
            _tmpAuthenticationStatus = _cursor.getInt(_cursorIndexOfAuthenticationStatus);
            final long _tmpLastAuthentication;
            _tmpLastAuthentication = _cursor.getLong(_cursorIndexOfLastAuthentication);
            // The _1 suffixes mark the values read from the publicKey, privateKey and serverUrl
            // columns, kept distinct from the earlier locals with similar names.
            final String _tmpPublicKey_1;
            if (_cursor.isNull(_cursorIndexOfPublicKey)) {
              _tmpPublicKey_1 = null;
            } else {
              _tmpPublicKey_1 = _cursor.getString(_cursorIndexOfPublicKey);
            }
            final String _tmpPrivateKey_1;
            if (_cursor.isNull(_cursorIndexOfPrivateKey)) {
              _tmpPrivateKey_1 = null;
            } else {
              _tmpPrivateKey_1 = _cursor.getString(_cursorIndexOfPrivateKey);
            }
            final String _tmpServerUrl_1;
            if (_cursor.isNull(_cursorIndexOfServerUrl)) {
              _tmpServerUrl_1 = null;
            } else {
              _tmpServerUrl_1 = _cursor.getString(_cursorIndexOfServerUrl);
            }
            final boolean _tmpServerDisabled;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfServerDisabled);
            _tmpServerDisabled = _tmp_1 != 0;
            final long _tmpMaxPermittedDownloads;
            _tmpMaxPermittedDownloads = _cursor.getLong(_cursorIndexOfMaxPermittedDownloads);
            final long _tmpMaxAccountDownload;
            _tmpMaxAccountDownload = _cursor.getLong(_cursorIndexOfMaxAccountDownload);
            final long _tmpMaxAssetDownloads;
            _tmpMaxAssetDownloads = _cursor.getLong(_cursorIndexOfMaxAssetDownloads);
            final long _tmpStartupTime;
            _tmpStartupTime = _cursor.getLong(_cursorIndexOfStartupTime);
            final boolean _tmpRequirePermissionOnQueued;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfRequirePermissionOnQueued);
            _tmpRequirePermissionOnQueued = _tmp_2 != 0;
            final String _tmpLicenseKey;
            if (_cursor.isNull(_cursorIndexOfLicenseKey)) {
              _tmpLicenseKey = null;
            } else {
              _tmpLicenseKey = _cursor.getString(_cursorIndexOfLicenseKey);
            }
            final String _tmpLicenseSignature;
            if (_cursor.isNull(_cursorIndexOfLicenseSignature)) {
              _tmpLicenseSignature = null;
            } else {
              _tmpLicenseSignature = _cursor.getString(_cursorIndexOfLicenseSignature);
            }
            final long _tmpMaxAssetCopies;
            _tmpMaxAssetCopies = _cursor.getLong(_cursorIndexOfMaxAssetCopies);
            final int _tmpAppLaunchFrequencyDays;
            _tmpAppLaunchFrequencyDays = _cursor.getInt(_cursorIndexOfAppLaunchFrequencyDays);
            final int _tmpAppLaunchCount;
            _tmpAppLaunchCount = _cursor.getInt(_cursorIndexOfAppLaunchCount);
            final long _tmpAppLaunchLastTimestamp;
            _tmpAppLaunchLastTimestamp = _cursor.getLong(_cursorIndexOfAppLaunchLastTimestamp);
            final boolean _tmpPlaybackMetricsCollectionOptOut;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfPlaybackMetricsCollectionOptOut);
            _tmpPlaybackMetricsCollectionOptOut = _tmp_3 != 0;
            final double _tmpABPlaybackPercentage;
            _tmpABPlaybackPercentage = _cursor.getDouble(_cursorIndexOfABPlaybackPercentage);
            final int _tmpLookAheadMaxSegmentCount;
            _tmpLookAheadMaxSegmentCount = _cursor.getInt(_cursorIndexOfLookAheadMaxSegmentCount);
            final int _tmpLookAheadBackupLevel;
            _tmpLookAheadBackupLevel = _cursor.getInt(_cursorIndexOfLookAheadBackupLevel);
            final int _tmpPlayerBackupLevel;
            _tmpPlayerBackupLevel = _cursor.getInt(_cursorIndexOfPlayerBackupLevel);
            final int _tmpPlayAssureProcessingMode;
            _tmpPlayAssureProcessingMode = _cursor.getInt(_cursorIndexOfPlayAssureProcessingMode);
            final int _tmpEventMaxDefer;
            _tmpEventMaxDefer = _cursor.getInt(_cursorIndexOfEventMaxDefer);
            final int _tmpEventMaxBuffer;
            _tmpEventMaxBuffer = _cursor.getInt(_cursorIndexOfEventMaxBuffer);
            final long _tmpModifiedTimestamp;
            _tmpModifiedTimestamp = _cursor.getLong(_cursorIndexOfModifiedTimestamp);
            final long _tmpLastEventTimestamp;
            _tmpLastEventTimestamp = _cursor.getLong(_cursorIndexOfLastEventTimestamp);
            final long _tmpDeviceCreated;
            _tmpDeviceCreated = _cursor.getLong(_cursorIndexOfDeviceCreated);
            final long _tmpUserCreated;
            _tmpUserCreated = _cursor.getLong(_cursorIndexOfUserCreated);
            // Positional constructor call with 41 values in column order, id first and userCreated
            // last. Reordering the Preferences constructor parameters would silently shift values
            // between fields of matching type.
            _result = new Preferences(_tmpId,_tmpMaxDevicesAllowedForDownload,_tmpMaxOfflineTime,_tmpExpireAfterPlay,_tmpExpireAfterDownload,_tmpUsedDownloadQuota,_tmpDownloadEnabled,_tmpDeviceId,_tmpServerUrl,_tmpPublicKey,_tmpPrivateKey,_tmpDeviceNotificationToken,_tmpAuthenticationStatus,_tmpLastAuthentication,_tmpPublicKey_1,_tmpPrivateKey_1,_tmpServerUrl_1,_tmpServerDisabled,_tmpMaxPermittedDownloads,_tmpMaxAccountDownload,_tmpMaxAssetDownloads,_tmpStartupTime,_tmpRequirePermissionOnQueued,_tmpLicenseKey,_tmpLicenseSignature,_tmpMaxAssetCopies,_tmpAppLaunchFrequencyDays,_tmpAppLaunchCount,_tmpAppLaunchLastTimestamp,_tmpPlaybackMetricsCollectionOptOut,_tmpABPlaybackPercentage,_tmpLookAheadMaxSegmentCount,_tmpLookAheadBackupLevel,_tmpPlayerBackupLevel,_tmpPlayAssureProcessingMode,_tmpEventMaxDefer,_tmpEventMaxBuffer,_tmpModifiedTimestamp,_tmpLastEventTimestamp,_tmpDeviceCreated,_tmpUserCreated);
          } else {
            // With no row, the callable returns null and the Flow emits null.
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed on each run; the query object stays acquired for later
          // re-runs.
          _cursor.close();
        }
      }

      // Releases the pooled query when the callable is garbage collected, after the Flow no longer
      // references it. Until then the query object is not returned to Room's pool.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Blocking one-shot read of the highest-id row, mapped the same way as in observeSettings.
   * Returns null when the table has no rows.
   */
  @Override
  public Preferences getSettings() {
    // Same SQL as the observed query, so getSettings and observeSettings agree on which row is
    // current.
    final String _sql = "SELECT * FROM common_server_settings ORDER BY id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs on the calling thread, after the suspending-transaction check above.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfMaxDevicesAllowedForDownload = CursorUtil.getColumnIndex(_cursor, "maxDevicesAllowedForDownload");
      final int _cursorIndexOfMaxOfflineTime = CursorUtil.getColumnIndex(_cursor, "maxOfflineTime");
      final int _cursorIndexOfExpireAfterPlay = CursorUtil.getColumnIndex(_cursor, "expireAfterPlay");
      final int _cursorIndexOfExpireAfterDownload = CursorUtil.getColumnIndex(_cursor, "expireAfterDownload");
      final int _cursorIndexOfUsedDownloadQuota = CursorUtil.getColumnIndex(_cursor, "usedDownloadQuota");
      final int _cursorIndexOfDownloadEnabled = CursorUtil.getColumnIndex(_cursor, "downloadEnabled");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndex(_cursor, "deviceId");
      final int _cursorIndexOfExternalDeviceId = CursorUtil.getColumnIndex(_cursor, "externalDeviceId");
      final int _cursorIndexOfDeviceUserId = CursorUtil.getColumnIndex(_cursor, "deviceUserId");
      final int _cursorIndexOfDeviceNickname = CursorUtil.getColumnIndex(_cursor, "deviceNickname");
      final int _cursorIndexOfDeviceNotificationToken = CursorUtil.getColumnIndex(_cursor, "deviceNotificationToken");
      final int _cursorIndexOfAuthenticationStatus = CursorUtil.getColumnIndex(_cursor, "authenticationStatus");
      final int _cursorIndexOfLastAuthentication = CursorUtil.getColumnIndex(_cursor, "lastAuthentication");
      final int _cursorIndexOfPublicKey = CursorUtil.getColumnIndex(_cursor, "publicKey");
      final int _cursorIndexOfPrivateKey = CursorUtil.getColumnIndex(_cursor, "privateKey");
      final int _cursorIndexOfServerUrl = CursorUtil.getColumnIndex(_cursor, "serverUrl");
      final int _cursorIndexOfServerDisabled = CursorUtil.getColumnIndex(_cursor, "serverDisabled");
      final int _cursorIndexOfMaxPermittedDownloads = CursorUtil.getColumnIndex(_cursor, "maxPermittedDownloads");
      final int _cursorIndexOfMaxAccountDownload = CursorUtil.getColumnIndex(_cursor, "maxAccountDownload");
      final int _cursorIndexOfMaxAssetDownloads = CursorUtil.getColumnIndex(_cursor, "maxAssetDownloads");
      final int _cursorIndexOfStartupTime = CursorUtil.getColumnIndex(_cursor, "startupTime");
      final int _cursorIndexOfRequirePermissionOnQueued = CursorUtil.getColumnIndex(_cursor, "requirePermissionOnQueued");
      final int _cursorIndexOfLicenseKey = CursorUtil.getColumnIndex(_cursor, "licenseKey");
      final int _cursorIndexOfLicenseSignature = CursorUtil.getColumnIndex(_cursor, "licenseSignature");
      final int _cursorIndexOfMaxAssetCopies = CursorUtil.getColumnIndex(_cursor, "maxAssetCopies");
      final int _cursorIndexOfAppLaunchFrequencyDays = CursorUtil.getColumnIndex(_cursor, "appLaunchFrequencyDays");
      final int _cursorIndexOfAppLaunchCount = CursorUtil.getColumnIndex(_cursor, "appLaunchCount");
      final int _cursorIndexOfAppLaunchLastTimestamp = CursorUtil.getColumnIndex(_cursor, "appLaunchLastTimestamp");
      final int _cursorIndexOfPlaybackMetricsCollectionOptOut = CursorUtil.getColumnIndex(_cursor, "playbackMetricsCollectionOptOut");
      final int _cursorIndexOfABPlaybackPercentage = CursorUtil.getColumnIndex(_cursor, "ABPlaybackPercentage");
      final int _cursorIndexOfLookAheadMaxSegmentCount = CursorUtil.getColumnIndex(_cursor, "lookAheadMaxSegmentCount");
      final int _cursorIndexOfLookAheadBackupLevel = CursorUtil.getColumnIndex(_cursor, "lookAheadBackupLevel");
      final int _cursorIndexOfPlayerBackupLevel = CursorUtil.getColumnIndex(_cursor, "playerBackupLevel");
      final int _cursorIndexOfPlayAssureProcessingMode = CursorUtil.getColumnIndex(_cursor, "playAssureProcessingMode");
      final int _cursorIndexOfEventMaxDefer = CursorUtil.getColumnIndex(_cursor, "eventMaxDefer");
      final int _cursorIndexOfEventMaxBuffer = CursorUtil.getColumnIndex(_cursor, "eventMaxBuffer");
      final int _cursorIndexOfModifiedTimestamp = CursorUtil.getColumnIndex(_cursor, "modified_at");
      final int _cursorIndexOfLastEventTimestamp = CursorUtil.getColumnIndex(_cursor, "lastevent_timestamp");
      final int _cursorIndexOfDeviceCreated = CursorUtil.getColumnIndex(_cursor, "deviceCreated");
      final int _cursorIndexOfUserCreated = CursorUtil.getColumnIndex(_cursor, "userCreated");
      final Preferences _result;
      // An empty cursor skips the mapping, and the method returns null.
      if (_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final long _tmpMaxDevicesAllowedForDownload;
        _tmpMaxDevicesAllowedForDownload = _cursor.getLong(_cursorIndexOfMaxDevicesAllowedForDownload);
        final long _tmpMaxOfflineTime;
        _tmpMaxOfflineTime = _cursor.getLong(_cursorIndexOfMaxOfflineTime);
        final long _tmpExpireAfterPlay;
        _tmpExpireAfterPlay = _cursor.getLong(_cursorIndexOfExpireAfterPlay);
        final long _tmpExpireAfterDownload;
        _tmpExpireAfterDownload = _cursor.getLong(_cursorIndexOfExpireAfterDownload);
        final long _tmpUsedDownloadQuota;
        _tmpUsedDownloadQuota = _cursor.getLong(_cursorIndexOfUsedDownloadQuota);
        final boolean _tmpDownloadEnabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDownloadEnabled);
        _tmpDownloadEnabled = _tmp != 0;
        final String _tmpDeviceId;
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        final String _tmpServerUrl;
        if (_cursor.isNull(_cursorIndexOfExternalDeviceId)) {
          _tmpServerUrl = null;
        } else {
          _tmpServerUrl = _cursor.getString(_cursorIndexOfExternalDeviceId);
        }
        final String _tmpPublicKey;
        if (_cursor.isNull(_cursorIndexOfDeviceUserId)) {
          _tmpPublicKey = null;
        } else {
          _tmpPublicKey = _cursor.getString(_cursorIndexOfDeviceUserId);
        }
        final String _tmpPrivateKey;
        if (_cursor.isNull(_cursorIndexOfDeviceNickname)) {
          _tmpPrivateKey = null;
        } else {
          _tmpPrivateKey = _cursor.getString(_cursorIndexOfDeviceNickname);
        }
        final String _tmpDeviceNotificationToken;
        if (_cursor.isNull(_cursorIndexOfDeviceNotificationToken)) {
          _tmpDeviceNotificationToken = null;
        } else {
          _tmpDeviceNotificationToken = _cursor.getString(_cursorIndexOfDeviceNotificationToken);
        }
        final int _tmpAuthenticationStatus;
        _tmpAuthenticationStatus = _cursor.getInt(_cursorIndexOfAuthenticationStatus);
        final long _tmpLastAuthentication;
        _tmpLastAuthentication = _cursor.getLong(_cursorIndexOfLastAuthentication);
        final String _tmpPublicKey_1;
        if (_cursor.isNull(_cursorIndexOfPublicKey)) {
          _tmpPublicKey_1 = null;
        } else {
          _tmpPublicKey_1 = _cursor.getString(_cursorIndexOfPublicKey);
        }
        final String _tmpPrivateKey_1;
        if (_cursor.isNull(_cursorIndexOfPrivateKey)) {
          _tmpPrivateKey_1 = null;
        } else {
          _tmpPrivateKey_1 = _cursor.getString(_cursorIndexOfPrivateKey);
        }
        final String _tmpServerUrl_1;
        if (_cursor.isNull(_cursorIndexOfServerUrl)) {
          _tmpServerUrl_1 = null;
        } else {
          _tmpServerUrl_1 = _cursor.getString(_cursorIndexOfServerUrl);
        }
        final boolean _tmpServerDisabled;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfServerDisabled);
        _tmpServerDisabled = _tmp_1 != 0;
        final long _tmpMaxPermittedDownloads;
        _tmpMaxPermittedDownloads = _cursor.getLong(_cursorIndexOfMaxPermittedDownloads);
        final long _tmpMaxAccountDownload;
        _tmpMaxAccountDownload = _cursor.getLong(_cursorIndexOfMaxAccountDownload);
        final long _tmpMaxAssetDownloads;
        _tmpMaxAssetDownloads = _cursor.getLong(_cursorIndexOfMaxAssetDownloads);
        final long _tmpStartupTime;
        _tmpStartupTime = _cursor.getLong(_cursorIndexOfStartupTime);
        final boolean _tmpRequirePermissionOnQueued;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfRequirePermissionOnQueued);
        _tmpRequirePermissionOnQueued = _tmp_2 != 0;
        final String _tmpLicenseKey;
        if (_cursor.isNull(_cursorIndexOfLicenseKey)) {
          _tmpLicenseKey = null;
        } else {
          _tmpLicenseKey = _cursor.getString(_cursorIndexOfLicenseKey);
        }
        final String _tmpLicenseSignature;
        if (_cursor.isNull(_cursorIndexOfLicenseSignature)) {
          _tmpLicenseSignature = null;
        } else {
          _tmpLicenseSignature = _cursor.getString(_cursorIndexOfLicenseSignature);
        }
        final long _tmpMaxAssetCopies;
        _tmpMaxAssetCopies = _cursor.getLong(_cursorIndexOfMaxAssetCopies);
        final int _tmpAppLaunchFrequencyDays;
        _tmpAppLaunchFrequencyDays = _cursor.getInt(_cursorIndexOfAppLaunchFrequencyDays);
        final int _tmpAppLaunchCount;
        _tmpAppLaunchCount = _cursor.getInt(_cursorIndexOfAppLaunchCount);
        final long _tmpAppLaunchLastTimestamp;
        _tmpAppLaunchLastTimestamp = _cursor.getLong(_cursorIndexOfAppLaunchLastTimestamp);
        final boolean _tmpPlaybackMetricsCollectionOptOut;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfPlaybackMetricsCollectionOptOut);
        _tmpPlaybackMetricsCollectionOptOut = _tmp_3 != 0;
        final double _tmpABPlaybackPercentage;
        _tmpABPlaybackPercentage = _cursor.getDouble(_cursorIndexOfABPlaybackPercentage);
        final int _tmpLookAheadMaxSegmentCount;
        _tmpLookAheadMaxSegmentCount = _cursor.getInt(_cursorIndexOfLookAheadMaxSegmentCount);
        final int _tmpLookAheadBackupLevel;
        _tmpLookAheadBackupLevel = _cursor.getInt(_cursorIndexOfLookAheadBackupLevel);
        final int _tmpPlayerBackupLevel;
        _tmpPlayerBackupLevel = _cursor.getInt(_cursorIndexOfPlayerBackupLevel);
        final int _tmpPlayAssureProcessingMode;
        _tmpPlayAssureProcessingMode = _cursor.getInt(_cursorIndexOfPlayAssureProcessingMode);
        final int _tmpEventMaxDefer;
        _tmpEventMaxDefer = _cursor.getInt(_cursorIndexOfEventMaxDefer);
        final int _tmpEventMaxBuffer;
        _tmpEventMaxBuffer = _cursor.getInt(_cursorIndexOfEventMaxBuffer);
        final long _tmpModifiedTimestamp;
        _tmpModifiedTimestamp = _cursor.getLong(_cursorIndexOfModifiedTimestamp);
        final long _tmpLastEventTimestamp;
        _tmpLastEventTimestamp = _cursor.getLong(_cursorIndexOfLastEventTimestamp);
        final long _tmpDeviceCreated;
        _tmpDeviceCreated = _cursor.getLong(_cursorIndexOfDeviceCreated);
        final long _tmpUserCreated;
        _tmpUserCreated = _cursor.getLong(_cursorIndexOfUserCreated);
        // Same 41-argument positional order as in observeSettings. A change to one mapping must be
        // copied to the other.
        _result = new Preferences(_tmpId,_tmpMaxDevicesAllowedForDownload,_tmpMaxOfflineTime,_tmpExpireAfterPlay,_tmpExpireAfterDownload,_tmpUsedDownloadQuota,_tmpDownloadEnabled,_tmpDeviceId,_tmpServerUrl,_tmpPublicKey,_tmpPrivateKey,_tmpDeviceNotificationToken,_tmpAuthenticationStatus,_tmpLastAuthentication,_tmpPublicKey_1,_tmpPrivateKey_1,_tmpServerUrl_1,_tmpServerDisabled,_tmpMaxPermittedDownloads,_tmpMaxAccountDownload,_tmpMaxAssetDownloads,_tmpStartupTime,_tmpRequirePermissionOnQueued,_tmpLicenseKey,_tmpLicenseSignature,_tmpMaxAssetCopies,_tmpAppLaunchFrequencyDays,_tmpAppLaunchCount,_tmpAppLaunchLastTimestamp,_tmpPlaybackMetricsCollectionOptOut,_tmpABPlaybackPercentage,_tmpLookAheadMaxSegmentCount,_tmpLookAheadBackupLevel,_tmpPlayerBackupLevel,_tmpPlayAssureProcessingMode,_tmpEventMaxDefer,_tmpEventMaxBuffer,_tmpModifiedTimestamp,_tmpLastEventTimestamp,_tmpDeviceCreated,_tmpUserCreated);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released on every exit, including an exception thrown
      // while mapping a column.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Binds count to authenticationStatus and timestamp to modified_at, and in the same statement
   * zeroes appLaunchLastTimestamp and appLaunchCount on every row. The status change and the
   * launch reset therefore commit together. For example, a call with (1, 700) leaves status 1,
   * count 0, last launch 0 and modified_at 700.
   */
  @Override
  public void setLaunchCount(final int count, final long timestamp) {
    __db.assertNotSuspendingTransaction();
    // Uses the combined status-and-reset statement, not the plain appLaunchCount statement that
    // updateUsedQuota runs.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAuthAndResetLaunch.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, count);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, timestamp);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAuthAndResetLaunch.release(_stmt);
    }
  }

  /**
   * Writes the four text values, startupTime and modifiedAt into every row in one statement and
   * transaction, so readers never see a partly updated set. Returns the number of rows changed,
   * which is 0 when the table is empty.
   */
  @Override
  public int updateDeviceRegistration(final String externalDeviceId, final String deviceUserId,
      final String privateKey, final String publicKey, final long startupTime,
      final long modifiedAt) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDeviceCredentials.acquire();
    // Any of the four text arguments may be null and is then stored as SQL NULL. startupTime and
    // modifiedAt are plain longs.
    int _argIndex = 1;
    if (externalDeviceId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, externalDeviceId);
    }
    _argIndex = 2;
    if (deviceUserId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, deviceUserId);
    }
    _argIndex = 3;
    if (privateKey == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, privateKey);
    }
    _argIndex = 4;
    if (publicKey == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, publicKey);
    }
    _argIndex = 5;
    _stmt.bindLong(_argIndex, startupTime);
    _argIndex = 6;
    _stmt.bindLong(_argIndex, modifiedAt);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDeviceCredentials.release(_stmt);
    }
  }

  /**
   * Writes downloadEnabled as 1/0, deviceNickname (NULL when null), deviceCreated and modifiedAt
   * into every row in a single committed update.
   */
  @Override
  public void updateServerStatus(final boolean downloadEnabled, final String deviceNickname,
      final long deviceCreated, final long modifiedAt) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDownloadAndNickname.acquire();
    int _argIndex = 1;
    final int _tmp = downloadEnabled ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (deviceNickname == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, deviceNickname);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, deviceCreated);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, modifiedAt);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDownloadAndNickname.release(_stmt);
    }
  }

  /**
   * Stores licenseKey and licenseSignature together with modifiedAt on every row. Either text
   * value may be null and is then cleared to NULL.
   */
  @Override
  public void updateAuthentication(final String licenseKey, final String licenseSignature,
      final long modifiedAt) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLicense.acquire();
    int _argIndex = 1;
    if (licenseKey == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, licenseKey);
    }
    _argIndex = 2;
    if (licenseSignature == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, licenseSignature);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, modifiedAt);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLicense.release(_stmt);
    }
  }

  // Static access to the DAO's database
  public static RoomDatabase getDatabase(final CommonServerSettingsDao dao) {
    // Returns the exact database passed to the constructor. The field is final, so it never
    // changes for a given DAO.
    return dao.__db;
  }

  /**
   * No type converters are needed, because every column maps to a long, int, double, String or a
   * boolean stored as an integer, all of which this DAO binds and reads directly.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
