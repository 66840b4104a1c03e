package download.error

import error.RenditionInfo as ErrorSubCode

/**
 * Manifest Download Error.
 *
 * @property sourceFile Source File of Error
 * @property sourceLine Source Line Number of Error
 * @property eventError [EventError] payload
 * @property canRetry Can this error be retried automatically under some conditions
 */
sealed class ManifestError(
    sourceFile: String?,
    sourceLine: Int?,
    eventError: EventError,
    canRetry: Boolean?
) : DownloadError(sourceFile, sourceLine, eventError, canRetry) {

    override val title: String
        get() = "Manifest Parser Error (Errors that occur while fetching or parsing manifests for segmented assets.)"

    /**
     * Depends only on the event code and never reads canRetry. Every code except UNKNOWN_ERROR
     * counts as retryable, so among the subclasses here only UnknownError reports false.
     */
    override val isRetryable: Boolean
        get() = eventError.errorCode.value() != ManifestErrorCode.UNKNOWN_ERROR.value

    /**
     * Manifest downloading and parsing error codes.
     *  @property value int value of error code
     *  @property description String error description
     */
    enum class ManifestErrorCode(val value: Int) : ErrorCode {
        /**
         * Codes run from 2000 to 2009 and isRetryable compares them by number. Renumbering
         * UNKNOWN_ERROR, or giving another constant 2009, changes which errors are retryable.
         */
        NETWORK_REACHABILITY_ERROR(2000), // Network reachability error (server connectivity, unresolvable host or other DNS issues, etc)
        HTTP_ERROR(2001),
        MIME_TYPES_INVALID(2002), // Invalid MIME types
        IO_ERROR(2003), // IO error writing manifests to disk
        MANIFEST_FORMAT_INVALID(2004), // Invalid manifest format
        NO_ASSET_SEGMENTS(2005), // No segments in the asset after parsing
        URL_INVALID(2006), // Manifest or sub-manifest URL is invalid
        DUPLICATE_ASSET_IDS(2007), // Multiple copies of same AssetID
        CONFIGURATION_ERROR(2008), // Manifest configuration error. (E.G. no renditions match filter settings)
        UNKNOWN_ERROR(2009), // Unknown Error during parsing
        ;

        override fun value(): Int {
            return this.value
        }

        override fun description(): String {
            // The when has no else branch, so a new constant will not compile until it has a
            // description here.
            return when (this) {
                NETWORK_REACHABILITY_ERROR -> "Network reachability error (server connectivity, unresolvable host or other DNS issues, etc)"
                HTTP_ERROR -> "HTTP Error"
                MIME_TYPES_INVALID -> "Invalid MIME types"
                IO_ERROR -> "IO error writing manifests to disk"
                MANIFEST_FORMAT_INVALID -> "Invalid manifest format"
                NO_ASSET_SEGMENTS -> "No segments in the asset after parsing"
                URL_INVALID -> "Manifest or sub-manifest URL is invalid"
                DUPLICATE_ASSET_IDS -> "Multiple copies of same AssetID"
                CONFIGURATION_ERROR -> "Manifest configuration error. (E.G. no renditions match filter settings)"
                UNKNOWN_ERROR -> "Unknown Error during parsing"
            }
        }
    }

    /**
     * Error code for when asset details do not match, or an asset cannot be created.
     *  E.g. UserInfo is invalid, the media hint is invalid
     *  @property value int value of error code
     *  @property description String error description
     */
    enum class AssetErrorCode(val value: Int) : ErrorCode {
        /**
         * Numbered 1 to 13, apart from the 2000 range. ConfigurationError carries one of these as
         * the sub code under CONFIGURATION_ERROR.
         */
        USERINFO_INVALID(1),
        WIDEVINE_NOT_SUPPORTED(2),
        FAIRPLAY_NOT_SUPPORTED(3),
        PERSISTENCE_FAILURE(4),
        RESOLUTION_NOT_FOUND(5),
        CODEC_NOT_FOUND(6),
        PREPLAY_URL_NOT_FOUND(7),
        ASSET_TYPE_UNSUPPORTED(8),
        ASSET_DOWNLOAD_NOT_ENABLED(9),
        MEDIA_HINT_INVALID(10),
        MEDIA_MELON_CONFIG_INVALID(11),
        UPLYNK_DOWNLOAD_ERROR(12),
        UPLYNK_MANIFEST_INVALID(13),
        ;

        override fun value(): Int {
            return this.value
        }

        override fun description(): String {
            return when (this) {
                USERINFO_INVALID -> " UserInfo was invalid"
                WIDEVINE_NOT_SUPPORTED -> "Widevine not supported"
                FAIRPLAY_NOT_SUPPORTED -> "FairPlay not supported"
                PERSISTENCE_FAILURE -> "Failure persisting asset to storage"
                RESOLUTION_NOT_FOUND -> "Requested resolution was not found"
                CODEC_NOT_FOUND -> "Requested Codec not found"
                PREPLAY_URL_NOT_FOUND -> "PrePlay URL missing"
                ASSET_TYPE_UNSUPPORTED -> "Unsupported Asset Type"
                ASSET_DOWNLOAD_NOT_ENABLED -> "Download not enabled for asset"
                MEDIA_HINT_INVALID -> "Media Hint invalid"
                MEDIA_MELON_CONFIG_INVALID -> "Media Melon Config invalid"
                UPLYNK_DOWNLOAD_ERROR -> "Uplynk Download error"
                UPLYNK_MANIFEST_INVALID -> "Uplink Manifest invalid"
            }
        }
    }

    /**
     * The only subclass built with UNKNOWN_ERROR, so isRetryable is false for it whatever canRetry
     * says.
     */
    class UnknownError constructor(
        sourceFile: String?,
        sourceLine: Int?,
        description: String?,
        canRetry: Boolean?
    ) : ManifestError(
        sourceFile, sourceLine,
        EventError(ManifestErrorCode.UNKNOWN_ERROR, description),
        canRetry
    )

    /**
     * The url goes in as the fourth EventError argument, with message and sub code null. Several
     * other subclasses pass url second instead.
     */
    class ManifestFormatError constructor(
        sourceFile: String?,
        sourceLine: Int?,
        url: String,
        canRetry: Boolean?
    ) : ManifestError(
        sourceFile, sourceLine,
        EventError(ManifestErrorCode.MANIFEST_FORMAT_INVALID, null, null, url),
        canRetry
    )

    /**
     * The status code travels as an HttpResponseSubCode sub code, with the url in the second
     * argument position.
     */
    class HttpError constructor(
        sourceFile: String?,
        sourceLine: Int?,
        url: String,
        responseCode: Int,
        canRetry: Boolean?
    ) : ManifestError(
        sourceFile, sourceLine,
        EventError(
            ManifestErrorCode.HTTP_ERROR,
            url,
            HttpResponseSubCode(responseCode, "HTTP response code")
        ),
        canRetry
    )

    /**
     * Every EventError field after the code comes from the caller, and each one may be null.
     */
    class IoError constructor(
        sourceFile: String?,
        sourceLine: Int?,
        errorMessage: String?,
        subErrorCode: ErrorCode?,
        subErrorMessage: String?,
        canRetry: Boolean?
    ) : ManifestError(
        sourceFile, sourceLine,
        EventError(ManifestErrorCode.IO_ERROR, errorMessage, subErrorCode, subErrorMessage),
        canRetry
    )

    class NoSegmentsError constructor(
        sourceFile: String?,
        sourceLine: Int?,
        url: String,
        canRetry: Boolean?
    ) : ManifestError(
        sourceFile, sourceLine,
        EventError(ManifestErrorCode.NO_ASSET_SEGMENTS, url),
        canRetry
    )

    /**
     * Unlike IoError, the sub code here is non-null, so every reachability error carries one.
     */
    class NetworkReachabilityError(
        sourceFile: String?,
        sourceLine: Int?,
        errorMessage: String?,
        reachabilitySubErrorCode: ErrorSubCode,
        subErrorMessage: String?,
        canRetry: Boolean?
    ) : ManifestError(
        sourceFile,
        sourceLine,
        EventError(
            ManifestErrorCode.NETWORK_REACHABILITY_ERROR,
            errorMessage,
            reachabilitySubErrorCode,
            subErrorMessage
        ),
        canRetry
    )

    class UrlInvalidError constructor(
        sourceFile: String?,
        sourceLine: Int?,
        url: String,
        canRetry: Boolean?
    ) : ManifestError(
        sourceFile, sourceLine,
        EventError(ManifestErrorCode.URL_INVALID, url),
        canRetry
    )

    /**
     * No message is set, so the AssetErrorCode sub code is the only detail of what was
     * misconfigured.
     */
    class ConfigurationError constructor(
        sourceFile: String?,
        sourceLine: Int?,
        errorCode: AssetErrorCode,
        canRetry: Boolean?
    ) : ManifestError(
        sourceFile,
        sourceLine,
        EventError(ManifestErrorCode.CONFIGURATION_ERROR, null, errorCode),
        canRetry
    )
}
