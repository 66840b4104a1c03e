/*
 * Wraps an SQL string and an optional argument array as a SupportSQLiteQuery. The SQLite layer
 * reads sql and argCount, then calls bindTo, which binds each argument by its runtime type to its
 * 1-based slot. The companion helpers work with any SupportSQLiteProgram.
 */
package app.query

import android.annotation.SuppressLint
import androidx.sqlite.db.SupportSQLiteProgram
import androidx.sqlite.db.SupportSQLiteQuery

class QueryWithArgs(
    private val query: String,
    private val args: Array<Any?>?
) : SupportSQLiteQuery {
    /**
     * With no array, argCount is 0 and bindTo binds nothing.
     */
    constructor(sql: String) : this(sql, null)

    companion object {

        // Float, Int, Short and Byte are widened to double or long, and Boolean becomes 1 or 0;
        // any other type throws.
        fun bindArgument(statement: SupportSQLiteProgram, index: Int, value: Any?) {
            when (value) {
                null -> statement.bindNull(index)
                is ByteArray -> statement.bindBlob(index, value)
                is Float -> statement.bindDouble(index, value.toDouble())
                is Double -> statement.bindDouble(index, value)
                is Long -> statement.bindLong(index, value)
                is Int -> statement.bindLong(index, value.toLong())
                is Short -> statement.bindLong(index, value.toLong())
                is Byte -> statement.bindLong(index, value.toLong())
                is String -> statement.bindString(index, value)
                is Boolean -> statement.bindLong(index, if (value) 1L else 0L)
                else -> throw IllegalArgumentException(
                    "Cannot bind $value at index $index " +
                            "Supported types: Null, ByteArray, Float, Double, Long, Int, Short, Byte, String"
                )
            }
        }

        // For example, arrayOf("a", true, null) binds the string "a" at 1, the long 1 at 2 and
        // null at 3.
        @SuppressLint("SyntheticAccessor")
        fun bindAll(statement: SupportSQLiteProgram, args: Array<Any?>?) {
            // A null array leaves every placeholder as it was.
            if (args == null) return
            // Bind indices are 1-based.
            args.forEachIndexed { i, arg ->
                bindArgument(statement, i + 1, arg)
            }
        }
    }

    override fun bindTo(statement: SupportSQLiteProgram) {
        bindAll(statement, args)
    }

    override val sql: String
        get() = query

    /** The number of arguments bound, 0 without an array. */
    override val argCount: Int
        get() = args?.size ?: 0
}
