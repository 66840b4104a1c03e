package app.database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import m4.j_2;
import m4.k_2;
import m4.m0_2;
import m4.p0_2;
import settings.RegistryEntry;

public final class RegistryDaoImpl implements RegistryDao {
   public final m0_2 database;
   public final k_2<RegistryEntry> insertionAdapter;
   public final j_2<RegistryEntry> updateAdapter;

   public RegistryDaoImpl(m0_2 database) {
      this.database = database;
      this.insertionAdapter = new k_2<RegistryEntry>(database) {
         @Override
         public String e() {
            // An id of 0 becomes NULL and gets a fresh id; any other id replaces the row holding
            // it. The table made in migration1to2 has no unique constraint on registry_key, so id
            // 0 adds a row even for a key already stored.
            return "INSERT OR REPLACE INTO `common_registry_settings` (`id`,`registry_key`,`registry_value`) VALUES (nullif(?, 0),?,?)";
         }

         @Override
         public void i(r4.k_2 stmt, RegistryEntry value) {
            stmt.O(1, value.getId());
            if (value.getRegistryKey() == null) {
               stmt.u0(2);
            } else {
               stmt.p(2, value.getRegistryKey());
            }

            if (value.getRegistryValue() == null) {
               stmt.u0(3);
            } else {
               stmt.p(3, value.getRegistryValue());
            }

         }
      };
      this.updateAdapter = new j_2<RegistryEntry>(database) {
         @Override
         public String e() {
            // Rows are matched by id. An entry whose id is absent changes nothing and raises no
            // error.
            return "UPDATE OR ABORT `common_registry_settings` SET `id` = ?,`registry_key` = ?,`registry_value` = ? WHERE `id` = ?";
         }

         @Override
         public void i(r4.k_2 stmt, RegistryEntry value) {
            stmt.O(1, value.getId());
            if (value.getRegistryKey() == null) {
               stmt.u0(2);
            } else {
               stmt.p(2, value.getRegistryKey());
            }

            if (value.getRegistryValue() == null) {
               stmt.u0(3);
            } else {
               stmt.p(3, value.getRegistryValue());
            }

            stmt.O(4, value.getId());
         }
      };
   }

   /**
    * Static accessor the Callable in observeAll uses to reach the database from the inner class.
    */
   public static m0_2 getDatabase(RegistryDaoImpl dao) {
      return dao.database;
   }

   @Override
   public void insert(RegistryEntry... rec) {
      this.database.d();
      this.database.e();

      try {
         // D() is reached only when every entry was written without throwing; i() runs either way.
         this.insertionAdapter.k(rec);
         this.database.D();
      } finally {
         this.database.i();
      }

   }

   @Override
   public void update(RegistryEntry... regs) {
      this.database.d();
      this.database.e();

      try {
         this.updateAdapter.k(regs);
         this.database.D();
      } finally {
         this.database.i();
      }

   }

   @Override
   public RegistryEntry findByKey(String title) {
      p0_2 _statement = p0_2.c("SELECT  * FROM common_registry_settings WHERE registry_key=?", 1);
      // A null title binds NULL, which equals no registry_key in SQL, so the result is then null.
      if (title == null) {
         _statement.u0(1);
      } else {
         _statement.p(1, title);
      }

      this.database.d();
      RegistryEntry _result = null;
      Cursor _cursor = o4.b_2.b(this.database, _statement, false, null);

      try {
         int _cursorIndexOfId = o4.a_2.e(_cursor, "id");
         int _cursorIndexOfRegistryKey = o4.a_2.e(_cursor, "registry_key");
         int _cursorIndexOfRegistryValue = o4.a_2.e(_cursor, "registry_value");
         // Only the first matching row is read; further rows with the same key are ignored.
         if (_cursor.moveToFirst()) {
            _result = new RegistryEntry(_cursor.getInt(_cursorIndexOfId), _cursor.isNull(_cursorIndexOfRegistryKey) ? null : _cursor.getString(_cursorIndexOfRegistryKey), _cursor.isNull(_cursorIndexOfRegistryValue) ? null : _cursor.getString(_cursorIndexOfRegistryValue));
         }
      } finally {
         _cursor.close();
         _statement.g();
      }

      return _result;
   }

   @Override
   public List<RegistryEntry> getAll() {
      p0_2 _statement = p0_2.c("SELECT * FROM common_registry_settings", 0);
      this.database.d();
      Cursor _cursor = o4.b_2.b(this.database, _statement, false, null);

      List _result;
      try {
         int _cursorIndexOfId = o4.a_2.e(_cursor, "id");
         int _cursorIndexOfRegistryKey = o4.a_2.e(_cursor, "registry_key");
         int _cursorIndexOfRegistryValue = o4.a_2.e(_cursor, "registry_value");
         _result = new ArrayList(_cursor.getCount());

         while(_cursor.moveToNext()) {
            RegistryEntry _item = new RegistryEntry(_cursor.getInt(_cursorIndexOfId), _cursor.isNull(_cursorIndexOfRegistryKey) ? null : _cursor.getString(_cursorIndexOfRegistryKey), _cursor.isNull(_cursorIndexOfRegistryValue) ? null : _cursor.getString(_cursorIndexOfRegistryValue));
            _result.add(_item);
         }
      } finally {
         _cursor.close();
         _statement.g();
      }

      return _result;
   }

   @Override
   public ev.b_2<List<RegistryEntry>> observeAll() {
      final p0_2 _statement = p0_2.c("SELECT * FROM common_registry_settings", 0);
      return m4.f_2.a(this.database, false, new String[]{"common_registry_settings"}, new Callable<List<RegistryEntry>>() {
         // The shared statement is released here rather than after each call, because call()
         // reuses it every time the query runs.
         @Override
         public void finalize() {
            _statement.g();
         }

         @Override
         public List<RegistryEntry> call() throws Exception {
            Cursor _cursor = o4.b_2.b(RegistryDaoImpl.getDatabase(RegistryDaoImpl.this), _statement, false, null);

            List _result;
            try {
               int _cursorIndexOfId = o4.a_2.e(_cursor, "id");
               int _cursorIndexOfRegistryKey = o4.a_2.e(_cursor, "registry_key");
               int _cursorIndexOfRegistryValue = o4.a_2.e(_cursor, "registry_value");
               _result = new ArrayList(_cursor.getCount());

               while(_cursor.moveToNext()) {
                  RegistryEntry _item = new RegistryEntry(_cursor.getInt(_cursorIndexOfId), _cursor.isNull(_cursorIndexOfRegistryKey) ? null : _cursor.getString(_cursorIndexOfRegistryKey), _cursor.isNull(_cursorIndexOfRegistryValue) ? null : _cursor.getString(_cursorIndexOfRegistryValue));
                  _result.add(_item);
               }
            } finally {
               // Only the cursor is closed here; _statement stays open for later calls.
               _cursor.close();
            }

            return _result;
         }
      });
   }

   public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
   }
}
