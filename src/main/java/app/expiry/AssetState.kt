package app.expiry

/**
 * State of one offline asset as sent to Flutter ("state" in the assetState and listOfAssets
 * events and in the getAssetState reply). value is the string sent.
 */
enum class AssetState(val value: String) {
    DEFAULT("default"),
    IN_QUEUE("inQueue"),
    DOWNLOADING("downloading"),
    DOWNLOADED("downloaded"),
    WAITING("waiting"),
    ERROR_TIMEOUT("errorTimeout"),
    ERROR_FULLY_FAILED("errorFullyFailed"),
    EXPIRED("expired"),
    NOT_AVAILABLE("notAvailable")
}
