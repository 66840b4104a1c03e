package download.error

/**
 * Class representing an error event.
 *
 * @property errorCode Error code for the primary error.
 * @property errorMessage Error message for the primary error.
 * @property subErrorCode Error code for the sub error.
 * @property subErrorMessage Error message for the sub error.
 */
data class EventError internal constructor(
    val errorCode: ErrorCode,
    val errorMessage: String? = null,
    val subErrorCode: ErrorCode? = null,
    val subErrorMessage: String? = null
)
