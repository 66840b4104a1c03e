package download.error

/**
 * A sub code that carries a number from outside the SDK's own code tables (an HTTP status, an OS
 * error number), with a description of what the number is.
 */
data class HttpResponseSubCode(val value: Int, val description: String) : ErrorCode {
    override fun value(): Int = value

    override fun description(): String = description
}
