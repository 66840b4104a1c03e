package app.expiry

/**
 * Why a download of an asset failed, as reported to AssetStateStreamHandler.onAssetError:
 * licence acquisition, the DPS check, the engine start, or anything else.
 */
enum class AssetErrorType {
    LICENSE,
    DPS,
    ENGINE_START_FAILURE,
    OTHER
}
