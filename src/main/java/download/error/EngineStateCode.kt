package download.error

/**
 * The state the download engine was in when an operation found it in a state that does not allow
 * it; the sub code of an invalid-engine-state error.
 */
enum class EngineStateCode(val value: Int) : ErrorCode {
    DOWNLOADING(0),
    IDLE(1),
    PAUSED(2),
    DISABLED(3),
    BLOCKED(4),
    ERRORED(5),
    AUTHENTICATION_FAILED(6);

    override fun description(): String = when (this) {
        DOWNLOADING -> "Engine is downloading"
        IDLE -> "Engine is idle"
        PAUSED -> "Engine is paused"
        DISABLED -> "Engine is disabled"
        BLOCKED -> "Engine is blocked"
        ERRORED -> "Engine is in an error state"
        AUTHENTICATION_FAILED -> "Engine authentication failed"
    }

    override fun value(): Int = value
}
