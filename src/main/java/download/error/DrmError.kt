/*
 * Defines the DRM branch of DownloadError with a single case, OsDrmError, which always uses
 * primary code 5000 and wraps an optional OS integer sub code. It does not override isRetryable,
 * so every DRM error reports itself retryable.
 */
package download.error

sealed class DrmError(
    sourceFile: String?,
    sourceLine: Int?,
    eventError: EventError,
    pelvaRa: Boolean?
) : DownloadError(sourceFile, sourceLine, eventError, pelvaRa) {

    override val title = "DRM Error (Errors that occur while fetching or processing DRM.)"

    /**
     * A null subErrorCode leaves the sub code empty; any int is wrapped in an HttpResponseSubCode
     * described as an OS DRM error.
     */
    class OsDrmError(
        sourceFile: String?,
        sourceLine: Int?,
        subErrorCode: Int?,
        subErrorMessage: String?,
        pelvaRa: Boolean?
    ) : DrmError(
        sourceFile = sourceFile,
        sourceLine = sourceLine,
        eventError =
        EventError(
            errorCode = DrmErrorCode.RETRIEVAL_FAILURE,
            subErrorCode = subErrorCode?.run { HttpResponseSubCode(value = this, description = "OS DRM error") },
            subErrorMessage = subErrorMessage
        ),
        pelvaRa = pelvaRa
    )

    enum class DrmErrorCode(val value: Int) : ErrorCode {
        RETRIEVAL_FAILURE(value = 5000);

        override fun description(): String = when (this) {
            RETRIEVAL_FAILURE ->
                "DRM retrieval failed during parsing and the SDK is set to require a DRM license prior to download"
        }

        override fun value(): Int = value
    }
}
