/*
 * Implements RegistryDao over common_registry_settings, using the RoomDatabase given to the
 * constructor. Writes run inside a transaction through an INSERT OR REPLACE adapter or an UPDATE
 * adapter. One-shot reads map each cursor row to a RegistryEntry and release their pooled query
 * immediately. observeAll instead hands Room one query and a Callable that Room re-runs whenever
 * it reports the table changed, so that query stays held until the Callable is finalized.
 */
package app.database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import settings.RegistryEntry;

public final class RegistryDaoImpl implements RegistryDao {
   public final RoomDatabase database;
   /**
    * The insert uses OR REPLACE, so a conflicting row is deleted and replaced instead of the write
    * aborting.
    */
   public final EntityInsertionAdapter<RegistryEntry> insertionAdapter;
   public final EntityDeletionOrUpdateAdapter<RegistryEntry> updateAdapter;

   public RegistryDaoImpl(RoomDatabase database) {
      this.database = database;
      this.insertionAdapter = new EntityInsertionAdapter<RegistryEntry>(database) {
         @Override
         public String createQuery() {
            // nullif(?, 0) makes id 0 insert a new row with an id chosen by SQLite, while a
            // non-zero id that already exists replaces that row. For example, id 4 overwrites the
            // key and value of row 4.
            return "INSERT OR REPLACE INTO `common_registry_settings` (`id`,`registry_key`,`registry_value`) VALUES (nullif(?, 0),?,?)";
         }

         @Override
         public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, RegistryEntry value) {
            stmt.bindLong(1, value.getId());
            if (value.getRegistryKey() == null) {
               stmt.bindNull(2);
            } else {
               stmt.bindString(2, value.getRegistryKey());
            }

            if (value.getRegistryValue() == null) {
               stmt.bindNull(3);
            } else {
               stmt.bindString(3, value.getRegistryValue());
            }

         }
      };
      // The SET writes back the same id that the WHERE matches (parameters 1 and 4), so only the
      // key and value change.
      this.updateAdapter = new EntityDeletionOrUpdateAdapter<RegistryEntry>(database) {
         @Override
         public String createQuery() {
            return "UPDATE OR ABORT `common_registry_settings` SET `id` = ?,`registry_key` = ?,`registry_value` = ? WHERE `id` = ?";
         }

         @Override
         public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, RegistryEntry value) {
            stmt.bindLong(1, value.getId());
            if (value.getRegistryKey() == null) {
               stmt.bindNull(2);
            } else {
               stmt.bindString(2, value.getRegistryKey());
            }

            if (value.getRegistryValue() == null) {
               stmt.bindNull(3);
            } else {
               stmt.bindString(3, value.getRegistryValue());
            }

            stmt.bindLong(4, value.getId());
         }
      };
   }

   /**
    * Static accessor that the observeAll Callable uses to reach the database of the enclosing
    * instance.
    */
   public static RoomDatabase getDatabase(RegistryDaoImpl dao) {
      return dao.database;
   }

   /**
    * All entries are written under a single transaction; an empty array writes nothing.
    */
   @Override
   public void insert(RegistryEntry... rec) {
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      try {
         // setTransactionSuccessful() is reached only when every entry was written without throwing; endTransaction() runs either way.
         this.insertionAdapter.insert(rec);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

   }

   /**
    * handleMultiple runs the UPDATE once per entry, and an entry whose id has no row changes
    * nothing. A constraint failure aborts and rolls back every entry in the call.
    */
   @Override
   public void update(RegistryEntry... regs) {
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      try {
         this.updateAdapter.handleMultiple(regs);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

   }

   /**
    * Returns the first matching row, or null when none matches. A null title binds NULL, which
    * registry_key=? never equals, so it also returns null. If several rows share the key, which
    * one comes first is left to SQLite.
    */
   @Override
   public RegistryEntry findByKey(String title) {
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT  * FROM common_registry_settings WHERE registry_key=?", 1);
      if (title == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, title);
      }

      this.database.assertNotSuspendingTransaction();
      RegistryEntry _result = null;
      Cursor _cursor = androidx.room.util.DBUtil.query(this.database, _statement, false, null);

      try {
         int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         int _cursorIndexOfRegistryKey = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "registry_key");
         int _cursorIndexOfRegistryValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "registry_value");
         if (_cursor.moveToFirst()) {
            _result = new RegistryEntry(_cursor.getInt(_cursorIndexOfId), _cursor.isNull(_cursorIndexOfRegistryKey) ? null : _cursor.getString(_cursorIndexOfRegistryKey), _cursor.isNull(_cursorIndexOfRegistryValue) ? null : _cursor.getString(_cursorIndexOfRegistryValue));
         }
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _result;
   }

   /**
    * Returns every row in SQLite's order; an empty table gives an empty list.
    */
   @Override
   public List<RegistryEntry> getAll() {
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM common_registry_settings", 0);
      this.database.assertNotSuspendingTransaction();
      Cursor _cursor = androidx.room.util.DBUtil.query(this.database, _statement, false, null);

      List _result;
      try {
         int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         int _cursorIndexOfRegistryKey = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "registry_key");
         int _cursorIndexOfRegistryValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "registry_value");
         _result = new ArrayList(_cursor.getCount());

         while(_cursor.moveToNext()) {
            RegistryEntry _item = new RegistryEntry(_cursor.getInt(_cursorIndexOfId), _cursor.isNull(_cursorIndexOfRegistryKey) ? null : _cursor.getString(_cursorIndexOfRegistryKey), _cursor.isNull(_cursorIndexOfRegistryValue) ? null : _cursor.getString(_cursorIndexOfRegistryValue));
            _result.add(_item);
         }
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _result;
   }

   /**
    * The flow emits a fresh list when collected and again each time Room reports a write to
    * common_registry_settings.
    */
   @Override
   public kotlinx.coroutines.flow.Flow<List<RegistryEntry>> observeAll() {
      // Acquired once and reused by every re-run of call(), so it cannot be released after each
      // query.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM common_registry_settings", 0);
      return androidx.room.CoroutinesRoom.createFlow(this.database, false, new String[]{"common_registry_settings"}, new Callable<List<RegistryEntry>>() {
         @Override
         public void finalize() {
            _statement.release();
         }

         @Override
         public List<RegistryEntry> call() throws Exception {
            Cursor _cursor = androidx.room.util.DBUtil.query(RegistryDaoImpl.getDatabase(RegistryDaoImpl.this), _statement, false, null);

            List _result;
            try {
               int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
               int _cursorIndexOfRegistryKey = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "registry_key");
               int _cursorIndexOfRegistryValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "registry_value");
               _result = new ArrayList(_cursor.getCount());

               while(_cursor.moveToNext()) {
                  RegistryEntry _item = new RegistryEntry(_cursor.getInt(_cursorIndexOfId), _cursor.isNull(_cursorIndexOfRegistryKey) ? null : _cursor.getString(_cursorIndexOfRegistryKey), _cursor.isNull(_cursorIndexOfRegistryValue) ? null : _cursor.getString(_cursorIndexOfRegistryValue));
                  _result.add(_item);
               }
            } finally {
               // Only the cursor is closed here, because releasing the statement would break the
               // next re-run.
               _cursor.close();
            }

            return _result;
         }
      });
   }

   /**
    * Returns no converters, because the columns map to int and String.
    */
   public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
   }
}
