/*
 * Plugs into SQLiteDatabase as its cursor factory so that every cursor it creates is a
 * LoggingCursor, which keeps the shared open-cursor count.
 */
package app.storage2;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public class CursorFactory implements SQLiteDatabase.CursorFactory {

    @Override
    public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable,
            SQLiteQuery query) {
        return new LoggingCursor(db, masterQuery, editTable, query);
    }
}
