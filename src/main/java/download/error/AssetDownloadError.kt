/*
 * Defines the asset-download family of DownloadError. Each nested subclass turns its constructor
 * arguments into one fixed EventError shape, packing extra values into the message fields or a sub
 * code. saveToBundle flattens that EventError and the source fields into an Android Bundle under
 * fixed keys. fromBundle reads those keys back, picks the subclass by the stored primary code and
 * unpacks the same fields each constructor packed. The two enums supply the primary codes (1000 to
 * 1006) and the engine-state sub codes (1 to 5), and their integers are what the Bundle stores, so
 * saved and restored values must keep matching.
 */
package download.error

import android.os.Bundle
import error.RenditionInfo as ErrorSubCode

sealed class AssetDownloadError(
    sourceFile: String?,
    sourceLine: Int?,
    eventError: EventError,
    pelvaRa: Boolean?
) : DownloadError(sourceFile, sourceLine, eventError, pelvaRa) {
    override val title = "Downloader Error (Errors that occur while downloading and storing asset segments or ancillary content.)"

    /**
     * Only code 1006 fails this comparison, so every subclass except AssetDeletedError reports
     * itself retryable.
     */
    override val isRetryable: Boolean
        get() = eventError.errorCode.value() != AssetDownloadErrorCode.ASSET_DELETED.value

    /**
     * A null subErrorCode leaves the sub code empty; any int is wrapped in an HttpResponseSubCode
     * described as an OS reachability error, and no primary message is set.
     */
    class IoError(
        sourceFile: String?,
        sourceLine: Int?,
        subErrorCode: Int?,
        subErrorMessage: String?,
        pelvaRa: Boolean?
    ) : AssetDownloadError(
        sourceFile = sourceFile,
        sourceLine = sourceLine,
        eventError =
        EventError(
            errorCode = AssetDownloadErrorCode.IO_ERROR,
            subErrorCode = subErrorCode?.run { HttpResponseSubCode(value = this, description = "OS reachability error") },
            subErrorMessage = subErrorMessage
        ),
        pelvaRa = pelvaRa
    )

    /**
     * Carries only a primary message and no sub code; its code 1006 is what makes isRetryable
     * false.
     */
    class AssetDeletedError(
        sourceFile: String?,
        sourceLine: Int?,
        errorMessage: String?,
        pelvaRa: Boolean?
    ) : AssetDownloadError(
        sourceFile = sourceFile,
        sourceLine = sourceLine,
        eventError =
        EventError(
            errorCode = AssetDownloadErrorCode.ASSET_DELETED,
            errorMessage = errorMessage,
        ),
        pelvaRa = pelvaRa
    )

    /**
     * This is the only subclass whose sub code is a required ErrorSubCode entry; fromBundle
     * restores it by matching the stored int against the ErrorSubCode values.
     */
    class NetworkReachabilityError(
        sourceFile: String?,
        sourceLine: Int?,
        errorMessage: String?,
        reachabilitySubErrorCode: ErrorSubCode,
        subErrorMessage: String?,
        pelvaRa: Boolean?
    ) : AssetDownloadError(
        sourceFile = sourceFile,
        sourceLine = sourceLine,
        eventError =
        EventError(
            errorCode = AssetDownloadErrorCode.NETWORK_REACHABILITY_ERROR,
            errorMessage = errorMessage,
            subErrorCode = reachabilitySubErrorCode,
            subErrorMessage = subErrorMessage
        ),
        pelvaRa = pelvaRa
    )

    /**
     * Both MIME types are packed into errorMessage joined by a bar, and the URL goes in
     * subErrorMessage under a fixed sub code 0. For example, text/html received and video/mp4
     * expected give the message text/html|video/mp4, which fromBundle splits back.
     */
    class MimeTypeInvalidError(
        sourceFile: String?,
        sourceLine: Int?,
        receivedMIME: String,
        expectedMIME: String,
        url: String,
        pelvaRa: Boolean?
    ) : AssetDownloadError(
        sourceFile = sourceFile,
        sourceLine = sourceLine,
        eventError =
        EventError(
            errorCode = AssetDownloadErrorCode.MIME_TYPES_INVALID,
            errorMessage = "$receivedMIME|$expectedMIME",
            subErrorCode = HttpResponseSubCode(value = 0, description = "URL"),
            subErrorMessage = url
        ),
        pelvaRa = pelvaRa
    )

    /**
     * The URL goes in errorMessage and the two sizes go in subErrorMessage as server|client, so a
     * server size of 2048 and a client size of 1024 give 2048|1024.
     */
    class FileSizeMismatchError(
        sourceFile: String?,
        sourceLine: Int?,
        url: String,
        serverSize: Long,
        clientSize: Long,
        pelvaRa: Boolean?
    ) : AssetDownloadError(
        sourceFile = sourceFile,
        sourceLine = sourceLine,
        eventError =
        EventError(
            errorCode = AssetDownloadErrorCode.FILE_SIZE_MISMATCH,
            errorMessage = url,
            subErrorMessage = "$serverSize|$clientSize"
        ),
        pelvaRa = pelvaRa
    )

    /**
     * The URL is the primary message and the response code becomes the sub code value; for
     * example, 404 is saved as suberror_code 404 and restored into responseCode.
     */
    class HttpError(
        sourceFile: String?,
        sourceLine: Int?,
        url: String,
        responseCode: Int,
        pelvaRa: Boolean?
    ) : AssetDownloadError(
        sourceFile = sourceFile,
        sourceLine = sourceLine,
        eventError =
        EventError(
            errorCode = AssetDownloadErrorCode.HTTP_ERROR,
            errorMessage = url,
            subErrorCode = HttpResponseSubCode(value = responseCode, description = "HTTP response code")
        ),
        pelvaRa = pelvaRa
    )

    /**
     * The EngineStateCode entry itself is the sub code, so its value (1 to 5) is what gets saved
     * and matched on restore.
     */
    class InvalidEngineStateError(
        sourceFile: String?,
        sourceLine: Int?,
        invalidEngineStateErrorCode: EngineStateCode,
        pelvaRa: Boolean?
    ) : AssetDownloadError(
        sourceFile = sourceFile,
        sourceLine = sourceLine,
        eventError =
        EventError(
            errorCode = AssetDownloadErrorCode.ENGINE_STATE_INVALID,
            subErrorCode = invalidEngineStateErrorCode
        ),
        pelvaRa = pelvaRa
    )

    /**
     * Nullable values are flattened when saved. Missing sub code and source line become -1, and a
     * null pelvaRa becomes false, so a restored error cannot tell null from false.
     */
    fun saveToBundle(bundle: Bundle) {
        // The primary code is the key fromBundle dispatches on; every asset code is non-negative,
        // so it passes the errorCode >= 0 check on restore.
        bundle.putInt("error_code", eventError.errorCode.value())
        bundle.putString("error_message", eventError.errorMessage)
        bundle.putInt("suberror_code", eventError.subErrorCode?.value() ?: -1)
        bundle.putString("suberror_message", eventError.subErrorMessage)
        bundle.putString("error_source_file", sourceFile)
        bundle.putInt("error_source_line", sourceLine ?: -1)
        bundle.putBoolean("error_pelvara", pelvaRa ?: false)
    }

    companion object {
        /**
         * Parse [bundle] fields into error.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle): AssetDownloadError? {
            var error: AssetDownloadError? = null

            // A missing error_code key yields -1, which fails this check and makes the method
            // return null instead of building any error.
            var errorCode = bundle.getInt("error_code", -1)
            if (errorCode >= 0) {
                var errorMessage = bundle.getString("error_message", null)
                var subErrorCode = bundle.getInt("suberror_code", -1)
                var subErrorMessage = bundle.getString("suberror_message", null)
                var sourceFile = bundle.getString("error_source_file", null)
                var sourceLine = bundle.getInt("error_source_line", 0)
                var pelvaRa = bundle.getBoolean("error_pelvara", false)

                // Each branch reads back from the same fields its class wrote, and any
                // non-negative code not listed falls through to the else branch.
                error = when (errorCode) {
                    AssetDownloadErrorCode.NETWORK_REACHABILITY_ERROR.value -> {
                        // first throws NoSuchElementException when no ErrorSubCode entry has the
                        // stored value, so the saved sub code must belong to that enum.
                        NetworkReachabilityError(
                            sourceFile = sourceFile,
                            sourceLine = sourceLine,
                            errorMessage = errorMessage,
                            reachabilitySubErrorCode =
                            ErrorSubCode.values()
                                .first { value -> value.value == subErrorCode },
                            subErrorMessage = subErrorMessage,
                            pelvaRa = pelvaRa
                        )
                    }

                    AssetDownloadErrorCode.HTTP_ERROR.value -> {
                        HttpError(
                            sourceFile = sourceFile,
                            sourceLine = sourceLine,
                            url = errorMessage,
                            responseCode = subErrorCode,
                            pelvaRa = pelvaRa
                        )
                    }

                    AssetDownloadErrorCode.MIME_TYPES_INVALID.value -> {
                        // Only a message with exactly one bar splits into two parts. If a MIME
                        // type itself contains a bar, the size is not 2 and both types restore as
                        // empty strings.
                        var mimeTypes: List<String> =
                            errorMessage.split("|")

                        MimeTypeInvalidError(
                            sourceFile = sourceFile,
                            sourceLine = sourceLine,
                            receivedMIME = if (mimeTypes.size == 2) mimeTypes.get(0) else "",
                            expectedMIME = if (mimeTypes.size == 2) mimeTypes.get(1) else "",
                            url = subErrorMessage,
                            pelvaRa = pelvaRa
                        )
                    }
                    AssetDownloadErrorCode.IO_ERROR.value -> {
                        IoError(
                            sourceFile = sourceFile,
                            sourceLine = sourceLine,
                            subErrorMessage = subErrorMessage,
                            subErrorCode = subErrorCode,
                            pelvaRa = pelvaRa
                        )
                    }

                    AssetDownloadErrorCode.FILE_SIZE_MISMATCH.value -> {
                        // Any part count other than two restores both sizes as 0, and a
                        // non-numeric part makes toLong throw NumberFormatException.
                        var fileSizes: List<String> =
                            subErrorMessage.split("|")

                        FileSizeMismatchError(
                            sourceFile = sourceFile,
                            sourceLine = sourceLine,
                            url = errorMessage,
                            serverSize = if (fileSizes.size == 2) fileSizes.get(0).toLong() else 0L,
                            clientSize = if (fileSizes.size == 2) fileSizes.get(1).toLong() else 0L,
                            pelvaRa = pelvaRa
                        )
                    }

                    AssetDownloadErrorCode.ENGINE_STATE_INVALID.value -> {
                        // As in the reachability branch, first throws when the stored sub code
                        // matches none of the values 1 to 5.
                        InvalidEngineStateError(
                            sourceFile = sourceFile,
                            sourceLine = sourceLine,
                            invalidEngineStateErrorCode =
                            EngineStateCode.values()
                                .first { value -> value.value == subErrorCode },
                            pelvaRa = pelvaRa
                        )
                    }

                    AssetDownloadErrorCode.ASSET_DELETED.value -> {
                        AssetDeletedError(
                            sourceFile = sourceFile,
                            sourceLine = sourceLine,
                            errorMessage = errorMessage,
                            pelvaRa = pelvaRa
                        )
                    }

                    else -> {
                        // An unlisted code is restored as an IoError, so the rebuilt error reports
                        // code 1003 rather than the code that was saved.
                        IoError(
                            sourceFile = sourceFile,
                            sourceLine = sourceLine,
                            subErrorMessage = subErrorMessage,
                            subErrorCode = subErrorCode,
                            pelvaRa = pelvaRa
                        )
                    }
                }
            }

            // This is null only when error_code was absent or negative, because every when branch
            // builds an error.
            return error
        }
    }

    /**
     * The value is the int saved under error_code and printed on the Code line by describe, and
     * description supplies that line's text.
     */
    enum class AssetDownloadErrorCode(val value: Int) : ErrorCode {
        NETWORK_REACHABILITY_ERROR(value = 1000),
        HTTP_ERROR(value = 1001),
        MIME_TYPES_INVALID(value = 1002),
        IO_ERROR(value = 1003),
        FILE_SIZE_MISMATCH(value = 1004),
        ENGINE_STATE_INVALID(value = 1005),
        ASSET_DELETED(value = 1006);

        override fun description(): String = when (this) {
            NETWORK_REACHABILITY_ERROR ->
                "Network reachability error (server connectivity, unresolvable host or other DNS issues, etc)"
            HTTP_ERROR -> "HTTP Error"
            MIME_TYPES_INVALID -> "Invalid MIME types"
            IO_ERROR -> "IO error attempting to write segments to disk"
            FILE_SIZE_MISMATCH ->
                "File size mismatch. The size we have on disk does not match the server-reported size."
            ENGINE_STATE_INVALID -> "Download engine is in invalid state"
            ASSET_DELETED -> "Asset deleted by user during processing"
        }

        override fun value(): Int = value
    }

    /**
     * These are sub codes for ENGINE_STATE_INVALID. They share the suberror_code key with HTTP
     * response codes and other sub codes, so they mean engine states only when the primary code is
     * 1005.
     */
    enum class EngineStateCode(val value: Int) : ErrorCode {
        DOWNLOAD_NOT_PENDING(value = 1),
        DOWNLOAD_PENDING(value = 2),
        DOWNLOADING(value = 3),
        EARLY_DOWNLOADING_STATE(value = 4),
        OS_DOWNLOAD_TASK_EXCEPTION(value = 5);

        override fun description(): String = when (this) {
            DOWNLOAD_NOT_PENDING ->
                "Download entered an error state with the asset in \"download not pending\" state."
            DOWNLOAD_PENDING ->
                "Download entered an error state with the asset in \"download pending\" state."
            DOWNLOADING -> "Download failed but remained reporting in downloading state."
            EARLY_DOWNLOADING_STATE -> "Download failed but remained reporting in early downloading state."
            OS_DOWNLOAD_TASK_EXCEPTION -> "An exception was raised attempting to create an OS download task."
        }

        override fun value(): Int = value
    }
}
