package app.query

import android.annotation.SuppressLint

/**
 * Binds each argument to its 1-based slot in array order. Without an array, nothing is bound.
 */
class QueryWithArgs(
    private val sql: String,
    private val args: Array<Any?>?
) : SqlQuery {
    constructor(sql: String) : this(sql, null)

    companion object {

        // Widens to the statement's storage types: Float becomes Double, Int/Short/Byte become
        // Long, and Boolean becomes 1 or 0. Any other type, such as a Char or a List, throws
        // IllegalArgumentException.
        fun bindArgument(statement: SqlStatement, index: Int, value: Any?) {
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

        @SuppressLint("SyntheticAccessor")
        fun bindAll(statement: SqlStatement, args: Array<Any?>?) {
            // A null array binds nothing. This is not an error.
            if (args == null) return
            // Bind indices are 1-based.
            args.forEachIndexed { i, arg ->
                bindArgument(statement, i + 1, arg)
            }
        }
    }

    override fun bindTo(statement: SqlStatement) {
        bindAll(statement, args)
    }

    override fun getSql(): String = sql
}
