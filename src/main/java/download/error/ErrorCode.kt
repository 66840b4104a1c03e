package download.error

/**
 * A numeric error code with its description, as carried by an [EventError] (primary or sub code).
 */
interface ErrorCode {
    fun value(): Int

    fun description(): String
}
