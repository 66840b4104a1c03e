package app.database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import m4.j_2;
import m4.k_2;
import m4.m0_2;
import m4.p0_2;
import m4.s0_2;
import events.EventRecord;

/**
 * Data access for common_events. Every write runs between e() and i(), and D() is reached only
 * when the statement completes without throwing.
 */
public final class EventDaoImpl implements EventDao {
   public final m0_2 database;
   public final k_2<EventRecord> insertionAdapter;
   public final j_2<EventRecord> deletionAdapter;
   public final j_2<EventRecord> updateAdapter;
   public final s0_2 deleteUpToIdStatement;
   public final s0_2 deleteUpToTimestampStatement;
   public final s0_2 deleteAllStatement;
   public final s0_2 updateJsonStatement;

   public EventDaoImpl(m0_2 database) {
      this.database = database;
      this.insertionAdapter = new k_2<EventRecord>(database) {
         @Override
         public String e() {
            // nullif turns an id of 0 into NULL, so AUTOINCREMENT assigns a fresh id. Any other id
            // is stored as given, and a clash aborts the insert.
            return "INSERT OR ABORT INTO `common_events` (`id`,`timestamp`,`event_type`,`asset_uuid`,`json_data`) VALUES (nullif(?, 0),?,?,?,?)";
         }

         @Override
         public void i(r4.k_2 stmt, EventRecord value) {
            stmt.O(1, value.getId());
            stmt.O(2, value.getTimestamp());
            stmt.O(3, value.getEventType());
            if (value.getAssetUuid() == null) {
               stmt.u0(4);
            } else {
               stmt.p(4, value.getAssetUuid());
            }

            if (value.getJsonData() == null) {
               stmt.u0(5);
            } else {
               stmt.p(5, value.getJsonData());
            }

         }
      };
      this.deletionAdapter = new j_2<EventRecord>(database) {
         @Override
         public String e() {
            return "DELETE FROM `common_events` WHERE `id` = ?";
         }

         @Override
         public void i(r4.k_2 stmt, EventRecord value) {
            stmt.O(1, value.getId());
         }
      };
      this.updateAdapter = new j_2<EventRecord>(database) {
         @Override
         public String e() {
            // The id is written back to itself and matched by the same value in parameter 6, so a
            // row never changes its id here.
            return "UPDATE OR ABORT `common_events` SET `id` = ?,`timestamp` = ?,`event_type` = ?,`asset_uuid` = ?,`json_data` = ? WHERE `id` = ?";
         }

         @Override
         public void i(r4.k_2 stmt, EventRecord value) {
            stmt.O(1, value.getId());
            stmt.O(2, value.getTimestamp());
            stmt.O(3, value.getEventType());
            if (value.getAssetUuid() == null) {
               stmt.u0(4);
            } else {
               stmt.p(4, value.getAssetUuid());
            }

            if (value.getJsonData() == null) {
               stmt.u0(5);
            } else {
               stmt.p(5, value.getJsonData());
            }

            stmt.O(6, value.getId());
         }
      };
      this.deleteUpToIdStatement = new s0_2(database) {
         @Override
         public String e() {
            return "DELETE FROM common_events WHERE id <= ?";
         }
      };
      this.deleteUpToTimestampStatement = new s0_2(database) {
         @Override
         public String e() {
            return "DELETE FROM common_events WHERE timestamp <= ?";
         }
      };
      this.deleteAllStatement = new s0_2(database) {
         @Override
         public String e() {
            return "DELETE FROM common_events";
         }
      };
      this.updateJsonStatement = new s0_2(database) {
         @Override
         public String e() {
            return "UPDATE  common_events SET json_data = ? WHERE id = ?";
         }
      };
   }

   @Override
   public void insert(EventRecord rec) {
      this.database.d();
      this.database.e();

      try {
         this.insertionAdapter.j(rec);
         this.database.D();
      } finally {
         this.database.i();
      }

   }

   @Override
   public void deleteById(int throughId) {
      this.database.d();
      // The statement is taken before e() and handed back through h() in finally, so it is
      // returned even when u() throws.
      r4.k_2 stmt = this.deleteUpToIdStatement.b();
      stmt.O(1, throughId);
      this.database.e();

      try {
         stmt.u();
         this.database.D();
      } finally {
         this.database.i();
         this.deleteUpToIdStatement.h(stmt);
      }

   }

   @Override
   public void deleteAll() {
      this.database.d();
      r4.k_2 stmt = this.deleteAllStatement.b();
      this.database.e();

      try {
         stmt.u();
         this.database.D();
      } finally {
         this.database.i();
         this.deleteAllStatement.h(stmt);
      }

   }

   @Override
   public void updateJsonData(String json, int id) {
      this.database.d();
      r4.k_2 stmt = this.updateJsonStatement.b();
      // A null json sets json_data to SQL NULL.
      if (json == null) {
         stmt.u0(1);
      } else {
         stmt.p(1, json);
      }

      stmt.O(2, id);
      this.database.e();

      try {
         stmt.u();
         this.database.D();
      } finally {
         this.database.i();
         this.updateJsonStatement.h(stmt);
      }

   }

   @Override
   public List<EventRecord> queryAfterId(int limit, int afterId) {
      // Pages by id, returning only ids strictly above afterId in ascending order. With ids 1 to
      // 120, afterId 0 and limit 50 give 1–50, and passing 50 next gives 51–100. A negative limit
      // returns every row.
      p0_2 _statement = p0_2.c("SELECT * FROM common_events WHERE id>? ORDER BY id LIMIT ?", 2);
      _statement.O(1, afterId);
      _statement.O(2, limit);
      this.database.d();
      Cursor _cursor = o4.b_2.b(this.database, _statement, false, null);

      List _result;
      try {
         int _cursorIndexOfId = o4.a_2.e(_cursor, "id");
         int _cursorIndexOfTimestamp = o4.a_2.e(_cursor, "timestamp");
         int _cursorIndexOfEventType = o4.a_2.e(_cursor, "event_type");
         int _cursorIndexOfAssetUuid = o4.a_2.e(_cursor, "asset_uuid");
         int _cursorIndexOfJsonData = o4.a_2.e(_cursor, "json_data");
         _result = new ArrayList(_cursor.getCount());

         while(_cursor.moveToNext()) {
            EventRecord _item = new EventRecord(_cursor.getInt(_cursorIndexOfId), _cursor.getLong(_cursorIndexOfTimestamp), _cursor.getInt(_cursorIndexOfEventType), _cursor.isNull(_cursorIndexOfAssetUuid) ? null : _cursor.getString(_cursorIndexOfAssetUuid), _cursor.isNull(_cursorIndexOfJsonData) ? null : _cursor.getString(_cursorIndexOfJsonData));
            _result.add(_item);
         }
      } finally {
         _cursor.close();
         _statement.g();
      }

      return _result;
   }

   @Override
   public Integer count() {
      p0_2 _statement = p0_2.c("SELECT COUNT(*) FROM common_events", 0);
      this.database.d();
      Cursor _cursor = o4.b_2.b(this.database, _statement, false, null);

      Integer _result;
      try {
         // COUNT(*) always yields one non-null row, so an empty table gives 0, never null.
         if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
            _result = _cursor.getInt(0);
         } else {
            _result = null;
         }
      } finally {
         _cursor.close();
         _statement.g();
      }

      return _result;
   }

   @Override
   public List<EventRecord> queryByType(int eventType) {
      p0_2 _statement = p0_2.c("SELECT * FROM common_events WHERE event_type=?", 1);
      _statement.O(1, eventType);
      this.database.d();
      Cursor _cursor = o4.b_2.b(this.database, _statement, false, null);

      List _result;
      try {
         int _cursorIndexOfId = o4.a_2.e(_cursor, "id");
         int _cursorIndexOfTimestamp = o4.a_2.e(_cursor, "timestamp");
         int _cursorIndexOfEventType = o4.a_2.e(_cursor, "event_type");
         int _cursorIndexOfAssetUuid = o4.a_2.e(_cursor, "asset_uuid");
         int _cursorIndexOfJsonData = o4.a_2.e(_cursor, "json_data");
         _result = new ArrayList(_cursor.getCount());

         while(_cursor.moveToNext()) {
            EventRecord _item = new EventRecord(_cursor.getInt(_cursorIndexOfId), _cursor.getLong(_cursorIndexOfTimestamp), _cursor.getInt(_cursorIndexOfEventType), _cursor.isNull(_cursorIndexOfAssetUuid) ? null : _cursor.getString(_cursorIndexOfAssetUuid), _cursor.isNull(_cursorIndexOfJsonData) ? null : _cursor.getString(_cursorIndexOfJsonData));
            _result.add(_item);
         }
      } finally {
         _cursor.close();
         _statement.g();
      }

      return _result;
   }

   @Override
   public List<EventRecord> queryByTypeAssetAfter(int eventType, String assetUuid, long ts) {
      p0_2 _statement = p0_2.c("SELECT * FROM common_events WHERE event_type=? AND asset_uuid=? AND timestamp>?", 3);
      _statement.O(1, eventType);
      // A null assetUuid binds NULL, and asset_uuid = NULL is never true in SQL, so the result is
      // then empty. The timestamp must be strictly after ts.
      if (assetUuid == null) {
         _statement.u0(2);
      } else {
         _statement.p(2, assetUuid);
      }

      _statement.O(3, ts);
      this.database.d();
      Cursor _cursor = o4.b_2.b(this.database, _statement, false, null);

      List _result;
      try {
         int _cursorIndexOfId = o4.a_2.e(_cursor, "id");
         int _cursorIndexOfTimestamp = o4.a_2.e(_cursor, "timestamp");
         int _cursorIndexOfEventType = o4.a_2.e(_cursor, "event_type");
         int _cursorIndexOfAssetUuid = o4.a_2.e(_cursor, "asset_uuid");
         int _cursorIndexOfJsonData = o4.a_2.e(_cursor, "json_data");
         _result = new ArrayList(_cursor.getCount());

         while(_cursor.moveToNext()) {
            EventRecord _item = new EventRecord(_cursor.getInt(_cursorIndexOfId), _cursor.getLong(_cursorIndexOfTimestamp), _cursor.getInt(_cursorIndexOfEventType), _cursor.isNull(_cursorIndexOfAssetUuid) ? null : _cursor.getString(_cursorIndexOfAssetUuid), _cursor.isNull(_cursorIndexOfJsonData) ? null : _cursor.getString(_cursorIndexOfJsonData));
            _result.add(_item);
         }
      } finally {
         _cursor.close();
         _statement.g();
      }

      return _result;
   }

   @Override
   public Integer countByTypeAsset(int eventType, String assetUuid) {
      p0_2 _statement = p0_2.c("SELECT COUNT(*) FROM common_events WHERE event_type=? AND asset_uuid=?", 2);
      _statement.O(1, eventType);
      // As in the query above, a null assetUuid matches no row, so the count is 0.
      if (assetUuid == null) {
         _statement.u0(2);
      } else {
         _statement.p(2, assetUuid);
      }

      this.database.d();
      Cursor _cursor = o4.b_2.b(this.database, _statement, false, null);

      Integer _result;
      try {
         if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
            _result = _cursor.getInt(0);
         } else {
            _result = null;
         }
      } finally {
         _cursor.close();
         _statement.g();
      }

      return _result;
   }

   /**
    * Empty, because every column maps directly to int, long or String.
    */
   public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
   }
}
