/*
 * Implements EventDao over common_events, using the one RoomDatabase passed to the constructor.
 * Writes go through the insertion adapter or a SharedSQLiteStatement that is acquired, bound,
 * executed and released. Reads acquire a pooled RoomSQLiteQuery and map each cursor row into a new
 * EventRecord by column name, then close the cursor and release the query in finally. Every field
 * is created once in the constructor and shared by all calls, so an instance keeps no per-call
 * state.
 */
package app.database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import events.EventRecord;

/**
 * Data access for common_events. Every write runs between beginTransaction() and endTransaction(),
 * and setTransactionSuccessful() is reached only when the statement completes without throwing.
 */
public final class EventDaoImpl implements EventDao {
   /**
    * The database that every adapter and statement here is bound to, and whose transactions wrap
    * each write.
    */
   public final RoomDatabase database;
   /**
    * Uses INSERT OR ABORT, so a row whose id already exists raises a constraint error instead of
    * replacing the stored event.
    */
   public final EntityInsertionAdapter<EventRecord> insertionAdapter;
   public final EntityDeletionOrUpdateAdapter<EventRecord> deletionAdapter;
   public final EntityDeletionOrUpdateAdapter<EventRecord> updateAdapter;
   /**
    * Upper-bound delete run by deleteById; the bound is inclusive.
    */
   public final SharedSQLiteStatement deleteUpToIdStatement;
   /**
    * Deletes every event whose timestamp is at or before the bound value.
    */
   public final SharedSQLiteStatement deleteUpToTimestampStatement;
   public final SharedSQLiteStatement deleteAllStatement;
   /**
    * Replaces only json_data for one id, leaving timestamp, type and asset untouched.
    */
   public final SharedSQLiteStatement updateJsonStatement;

   public EventDaoImpl(RoomDatabase database) {
      this.database = database;
      this.insertionAdapter = new EntityInsertionAdapter<EventRecord>(database) {
         @Override
         public String createQuery() {
            // nullif(?, 0) turns an id of 0 into NULL, letting SQLite pick the next AUTOINCREMENT
            // id. For example, a new EventRecord with id 0 gets an id above any ever used, while
            // id 12 is stored as 12 if that id is free.
            return "INSERT OR ABORT INTO `common_events` (`id`,`timestamp`,`event_type`,`asset_uuid`,`json_data`) VALUES (nullif(?, 0),?,?,?,?)";
         }

         @Override
         public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, EventRecord value) {
            stmt.bindLong(1, value.getId());
            stmt.bindLong(2, value.getTimestamp());
            stmt.bindLong(3, value.getEventType());
            // Nullable text columns are bound as SQL NULL instead of being passed to bindString.
            if (value.getAssetUuid() == null) {
               stmt.bindNull(4);
            } else {
               stmt.bindString(4, value.getAssetUuid());
            }

            if (value.getJsonData() == null) {
               stmt.bindNull(5);
            } else {
               stmt.bindString(5, value.getJsonData());
            }

         }
      };
      this.deletionAdapter = new EntityDeletionOrUpdateAdapter<EventRecord>(database) {
         @Override
         public String createQuery() {
            return "DELETE FROM `common_events` WHERE `id` = ?";
         }

         @Override
         public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, EventRecord value) {
            stmt.bindLong(1, value.getId());
         }
      };
      this.updateAdapter = new EntityDeletionOrUpdateAdapter<EventRecord>(database) {
         @Override
         public String createQuery() {
            // The SET writes back the same id that the WHERE matches (parameters 1 and 6), so this
            // update never moves a row to another id.
            return "UPDATE OR ABORT `common_events` SET `id` = ?,`timestamp` = ?,`event_type` = ?,`asset_uuid` = ?,`json_data` = ? WHERE `id` = ?";
         }

         @Override
         public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, EventRecord value) {
            stmt.bindLong(1, value.getId());
            stmt.bindLong(2, value.getTimestamp());
            stmt.bindLong(3, value.getEventType());
            if (value.getAssetUuid() == null) {
               stmt.bindNull(4);
            } else {
               stmt.bindString(4, value.getAssetUuid());
            }

            if (value.getJsonData() == null) {
               stmt.bindNull(5);
            } else {
               stmt.bindString(5, value.getJsonData());
            }

            stmt.bindLong(6, value.getId());
         }
      };
      this.deleteUpToIdStatement = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            return "DELETE FROM common_events WHERE id <= ?";
         }
      };
      this.deleteUpToTimestampStatement = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            return "DELETE FROM common_events WHERE timestamp <= ?";
         }
      };
      this.deleteAllStatement = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            return "DELETE FROM common_events";
         }
      };
      this.updateJsonStatement = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            return "UPDATE  common_events SET json_data = ? WHERE id = ?";
         }
      };
   }

   /**
    * On a duplicate id the ABORT conflict throws out of insert(), so setTransactionSuccessful() is
    * skipped and endTransaction() rolls back.
    */
   @Override
   public void insert(EventRecord rec) {
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      try {
         this.insertionAdapter.insert(rec);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

   }

   /**
    * Removes every row with id up to and including throughId. With ids 3, 5 and 9 stored,
    * throughId 5 removes 3 and 5 and keeps 9.
    */
   @Override
   public void deleteById(int throughId) {
      this.database.assertNotSuspendingTransaction();
      // The statement is taken before beginTransaction() and handed back through release() in
      // finally, so it is returned even when executeUpdateDelete() throws.
      androidx.sqlite.db.SupportSQLiteStatement stmt = this.deleteUpToIdStatement.acquire();
      stmt.bindLong(1, throughId);
      this.database.beginTransaction();

      try {
         stmt.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
         this.deleteUpToIdStatement.release(stmt);
      }

   }

   /**
    * Empties common_events with one statement. DELETE does not reset the AUTOINCREMENT counter, so
    * later inserts with id 0 continue above the old highest id.
    */
   @Override
   public void deleteAll() {
      this.database.assertNotSuspendingTransaction();
      androidx.sqlite.db.SupportSQLiteStatement stmt = this.deleteAllStatement.acquire();
      this.database.beginTransaction();

      try {
         stmt.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
         this.deleteAllStatement.release(stmt);
      }

   }

   /**
    * A null json clears json_data to SQL NULL. An id with no matching row updates nothing and
    * raises no error.
    */
   @Override
   public void updateJsonData(String json, int id) {
      this.database.assertNotSuspendingTransaction();
      androidx.sqlite.db.SupportSQLiteStatement stmt = this.updateJsonStatement.acquire();
      if (json == null) {
         stmt.bindNull(1);
      } else {
         stmt.bindString(1, json);
      }

      stmt.bindLong(2, id);
      this.database.beginTransaction();

      try {
         stmt.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
         this.updateJsonStatement.release(stmt);
      }

   }

   /**
    * Keyset paging in ascending id order: pass the last id of the previous page as afterId. With
    * ids 1 to 10 stored, afterId 3 and limit 4 return 4, 5, 6 and 7; a next call with afterId 7
    * returns 8, 9 and 10. In SQLite a negative limit means no cap.
    */
   @Override
   public List<EventRecord> queryAfterId(int limit, int afterId) {
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM common_events WHERE id>? ORDER BY id LIMIT ?", 2);
      _statement.bindLong(1, afterId);
      _statement.bindLong(2, limit);
      this.database.assertNotSuspendingTransaction();
      Cursor _cursor = androidx.room.util.DBUtil.query(this.database, _statement, false, null);

      List _result;
      try {
         // Column positions are looked up by name once per query, so the mapping does not depend
         // on the table's column order; a missing column throws.
         int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         int _cursorIndexOfTimestamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
         int _cursorIndexOfEventType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
         int _cursorIndexOfAssetUuid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "asset_uuid");
         int _cursorIndexOfJsonData = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "json_data");
         // The list is sized from the cursor's row count before the loop; an empty result gives an
         // empty list rather than null.
         _result = new ArrayList(_cursor.getCount());

         while(_cursor.moveToNext()) {
            // The isNull checks let an absent asset_uuid or json_data reach the EventRecord as
            // null.
            EventRecord _item = new EventRecord(_cursor.getInt(_cursorIndexOfId), _cursor.getLong(_cursorIndexOfTimestamp), _cursor.getInt(_cursorIndexOfEventType), _cursor.isNull(_cursorIndexOfAssetUuid) ? null : _cursor.getString(_cursorIndexOfAssetUuid), _cursor.isNull(_cursorIndexOfJsonData) ? null : _cursor.getString(_cursorIndexOfJsonData));
            _result.add(_item);
         }
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _result;
   }

   /**
    * COUNT(*) yields exactly one row, so the result is the row total, for example 0 on an empty
    * table.
    */
   @Override
   public Integer count() {
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM common_events", 0);
      this.database.assertNotSuspendingTransaction();
      Cursor _cursor = androidx.room.util.DBUtil.query(this.database, _statement, false, null);

      Integer _result;
      try {
         if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
            _result = _cursor.getInt(0);
         } else {
            _result = null;
         }
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _result;
   }

   /**
    * There is no ORDER BY, so the order of the returned events is left to SQLite.
    */
   @Override
   public List<EventRecord> queryByType(int eventType) {
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM common_events WHERE event_type=?", 1);
      _statement.bindLong(1, eventType);
      this.database.assertNotSuspendingTransaction();
      Cursor _cursor = androidx.room.util.DBUtil.query(this.database, _statement, false, null);

      List _result;
      try {
         int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         int _cursorIndexOfTimestamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
         int _cursorIndexOfEventType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
         int _cursorIndexOfAssetUuid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "asset_uuid");
         int _cursorIndexOfJsonData = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "json_data");
         _result = new ArrayList(_cursor.getCount());

         while(_cursor.moveToNext()) {
            EventRecord _item = new EventRecord(_cursor.getInt(_cursorIndexOfId), _cursor.getLong(_cursorIndexOfTimestamp), _cursor.getInt(_cursorIndexOfEventType), _cursor.isNull(_cursorIndexOfAssetUuid) ? null : _cursor.getString(_cursorIndexOfAssetUuid), _cursor.isNull(_cursorIndexOfJsonData) ? null : _cursor.getString(_cursorIndexOfJsonData));
            _result.add(_item);
         }
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _result;
   }

   /**
    * Matches timestamps strictly after ts, so an event stamped exactly ts is excluded. Because
    * asset_uuid=NULL is never true in SQL, a null assetUuid returns an empty list rather than the
    * events that have no asset.
    */
   @Override
   public List<EventRecord> queryByTypeAssetAfter(int eventType, String assetUuid, long ts) {
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM common_events WHERE event_type=? AND asset_uuid=? AND timestamp>?", 3);
      _statement.bindLong(1, eventType);
      if (assetUuid == null) {
         _statement.bindNull(2);
      } else {
         _statement.bindString(2, assetUuid);
      }

      _statement.bindLong(3, ts);
      this.database.assertNotSuspendingTransaction();
      Cursor _cursor = androidx.room.util.DBUtil.query(this.database, _statement, false, null);

      List _result;
      try {
         int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         int _cursorIndexOfTimestamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
         int _cursorIndexOfEventType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
         int _cursorIndexOfAssetUuid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "asset_uuid");
         int _cursorIndexOfJsonData = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "json_data");
         _result = new ArrayList(_cursor.getCount());

         while(_cursor.moveToNext()) {
            EventRecord _item = new EventRecord(_cursor.getInt(_cursorIndexOfId), _cursor.getLong(_cursorIndexOfTimestamp), _cursor.getInt(_cursorIndexOfEventType), _cursor.isNull(_cursorIndexOfAssetUuid) ? null : _cursor.getString(_cursorIndexOfAssetUuid), _cursor.isNull(_cursorIndexOfJsonData) ? null : _cursor.getString(_cursorIndexOfJsonData));
            _result.add(_item);
         }
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _result;
   }

   /**
    * Follows the same null rule as queryByTypeAssetAfter: a null assetUuid counts 0, because
    * asset_uuid=? bound to NULL matches no row.
    */
   @Override
   public Integer countByTypeAsset(int eventType, String assetUuid) {
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM common_events WHERE event_type=? AND asset_uuid=?", 2);
      _statement.bindLong(1, eventType);
      if (assetUuid == null) {
         _statement.bindNull(2);
      } else {
         _statement.bindString(2, assetUuid);
      }

      this.database.assertNotSuspendingTransaction();
      Cursor _cursor = androidx.room.util.DBUtil.query(this.database, _statement, false, null);

      Integer _result;
      try {
         if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
            _result = _cursor.getInt(0);
         } else {
            _result = null;
         }
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _result;
   }

   /**
    * Returns an empty list because every column maps to an int, long or String, so no type
    * converters are needed.
    */
   public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
   }
}
