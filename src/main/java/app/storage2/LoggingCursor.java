/*
 * Extends SQLiteCursor with a static count of open cursors: each constructor call raises it and
 * the first close of a cursor lowers it, both under the class lock. When the count rises from zero
 * the CacheDatabase connection has its scheduled close cleared, and when it falls back to zero a
 * close is scheduled, so a close is only scheduled while none of these cursors is open. Above 25
 * open cursors a message string is built.
 */
package app.storage2;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public class LoggingCursor extends SQLiteCursor {

    /**
     * Static: one count for all LoggingCursor instances, guarded by the class lock.
     */
    public static int openCount;

    public LoggingCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
                         SQLiteQuery query) {
        super(db, driver, editTable, query);
        // Uses the value returned under the lock rather than re-reading the static field, which
        // another thread may change in between.
        int openCount = incrementOpen();
        if (openCount > 25) {
            new StringBuilder().append("Cursor created, open: ").append(openCount);
        }
    }

    public final int incrementOpen() {
        synchronized (LoggingCursor.class) {
            // This is the first cursor opened.
            if (openCount == 0 && CacheDatabase.getConnection() != null) {
                CacheDatabase.getConnection().setCloseScheduled(false);
            }
            ++openCount;
            return openCount;
        }
    }

    public final int decrementOpen() {
        synchronized (LoggingCursor.class) {
            --openCount;
            if (openCount == 0 && CacheDatabase.getConnection() != null) {
                // Last cursor.
                CacheDatabase.getConnection().setCloseScheduled(true);
            }
            return openCount;
        }
    }

    @Override
    public synchronized void close() {
        // The isClosed guard makes repeated close calls lower the count only once per cursor.
        if (!isClosed()) {
            super.close();
            // Lowering the count after super.close means the connection is marked for closing only
            // once this cursor is already closed.
            int openCount = decrementOpen();
            if (openCount > 25) {
                new StringBuilder().append("Cursor closed, open: ").append(openCount);
            }
        }
    }
}
