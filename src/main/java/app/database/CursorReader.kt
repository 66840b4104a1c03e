package app.database

import android.database.Cursor

/**
 * Null-safe readers for the download SDK's asset cursors: a column that is absent (index -1 or
 * unknown name) or holds NULL reads as null.
 */
object CursorReader {

    /** Runs block once per row, from the first row on. */
    @JvmStatic
    inline fun processRows(cursor: Cursor, block: () -> Unit) {
        if (!cursor.moveToFirst()) return
        do {
            block()
        } while (cursor.moveToNext())
    }

    @JvmStatic
    fun readString(cursor: Cursor, index: Int): String? =
        if (index < 0 || cursor.isNull(index)) null else cursor.getString(index)

    @JvmStatic
    fun readString(cursor: Cursor, column: String): String? = readString(cursor, cursor.getColumnIndex(column))

    @JvmStatic
    fun readLong(cursor: Cursor, index: Int): Long? =
        if (index < 0 || cursor.isNull(index)) null else cursor.getLong(index)

    @JvmStatic
    fun readInt(cursor: Cursor, index: Int): Int? =
        if (index < 0 || cursor.isNull(index)) null else cursor.getInt(index)

    @JvmStatic
    fun readDouble(cursor: Cursor, index: Int): Double? =
        if (index < 0 || cursor.isNull(index)) null else cursor.getDouble(index)
}

/** Runs block once per row of the cursor, from the first row on. */
inline fun Cursor.forEachRow(block: () -> Unit) = CursorReader.processRows(this, block)

/** The String value of the named column in the current row, or null. */
fun Cursor.readString(column: String): String? = CursorReader.readString(this, column)

/** The String value of the named column in the current row, or null. */
fun Cursor.getString(column: String): String? = CursorReader.readString(this, column)
