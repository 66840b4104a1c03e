package engine

/**
 * State of the offline download engine as the app reports it to Flutter. The codes are the ones
 * the download SDK reports through IEngineObserver.onEngineStatusChanged; UNKNOWN stands for "not
 * reported yet" (the SDK's own initial value is -1 too).
 */
enum class EngineStatus(val code: Int) {
    UNKNOWN(-1),
    DOWNLOADING(0),
    IDLE(1),
    PAUSED(2),
    DISABLED(3),
    BLOCKED(4),
    ERROR(5),
    AUTHENTICATION_FAILED(6);

    /** The value sent over the event channels. */
    fun toValue(): Int = code

    companion object {
        @JvmStatic
        fun fromCode(code: Int): EngineStatus = values().firstOrNull { it.code == code } ?: UNKNOWN
    }
}
