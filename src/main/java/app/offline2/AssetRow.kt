package app.offline2

/**
 * Column indexes of one asset-list cursor (OfflineUtils.FULL_PROJECTION), looked up once by
 * OfflineUtils.readAssetRow and used to read every row of that cursor.
 */
class AssetRow(
    val assetId: Int,
    val metadata: Int,
    val downloadStatus: Int,
    val currentSize: Int,
    val creationTime: Int,
    val progress: Int,
    val errorCount: Int,
    val downloadTime: Int,
    val expireAfterDownload: Int,
    val expireAfterPlay: Int,
    val endWindow: Int,
    val firstPlayTime: Int
)
