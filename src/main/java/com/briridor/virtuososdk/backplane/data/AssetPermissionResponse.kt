/*
 * Turns a download-start server reply into an IAssetPermission. The init block parses the JSON
 * body once through DownloadStartResponse and stores every value the getters return. The secondary
 * constructors accept a bare response code, which is wrapped in placeholder JSON, or a
 * ServerResponse, which must have a body. Invalid JSON makes construction throw
 * IllegalArgumentException.
 */
package com.briridor.virtuososdk.backplane.data

import backplane2.ServerResponse
import com.briridor.virtuososdk.client.IAssetPermission

internal class AssetPermissionResponse(val responseBody: String) : IAssetPermission {
    private val accountMax: Int
    private val assetMax: Int
    private val copiesMax: Int
    private val responseCode: Int
    private val permission: Int
    private val httpStatus: Int
    private val friendlyName: String
    private val accountCount: Int
    private val assetCount: Int
    private val accountItems: List<AssetDownloadInfoBase>
    private val assetItems: List<AssetDownloadInfoBase>
    private val downloadAllowed: Boolean

    /**
     * For example, a code of -61 yields permission 13, status 13 and a denied download.
     */
    constructor(responseCode: Int) : this(DownloadStartResponse.buildDummyJson(responseCode))

    constructor(serverResponse: ServerResponse) : this(
        serverResponse.responseBody ?: throw IllegalArgumentException("Server response without body")
    )

    init {
        val response = DownloadStartResponse.parseResponse(responseBody)
        // Missing values become -1.
        accountMax = response?.accountMax?.toInt() ?: -1
        assetMax = response?.assetMax?.toInt() ?: -1
        copiesMax = response?.copiesMax?.toInt()  ?: -1
        responseCode = response?.header?.code ?: -1
        // Map the server response code to a permission code
        permission = when (responseCode) {
            -10010 -> -1
            -10000 -> Int.MAX_VALUE
            // Unlisted positive codes map to 16 and unlisted negative codes to -2, so -63 and an
            // unknown -5 both give -2.
            0 -> 0
            -64 -> 17
            -63 -> -2
            -62 -> 14
            -61 -> 13
            else -> if (responseCode > 0) 16 else -2
        }
        // Map the server response code to the reported status
        httpStatus = when(responseCode){
            -10010 -> 1
            -10000 -> 15
            // Unlisted positive codes give 16 and unlisted negative codes give 15; 0 and -10010
            // both give 1.
            0 -> 1
            -64 -> 17
            -63 -> 15
            -62 -> 14
            -61 -> 13
            else -> if (responseCode > 0) 16 else 15
        }
        // True only for server codes -10010 and 0, the two codes whose permission is -1 or 0.
        downloadAllowed = permission == -1 ||
                permission == 0
        accountCount = response?.account?.totalDownloads ?: -1
        assetCount = response?.asset?.totalDownloads ?: -1
        // Missing download lists become empty lists rather than null.
        accountItems = response?.account?.downloads ?: emptyList()
        assetItems = response?.asset?.downloads ?: emptyList()
        // Prefers the server's header text; only without a header does it fall back to the name
        // derived from the permission code.
        this.friendlyName = response?.header?.response ?: IAssetPermission.PermissionCode.friendlyName(permission)
     }


    // ---------------------------------------------------------------
    // IAssetPermission
    // ---------------------------------------------------------------

    override fun getPermission(): Int {
        return permission
    }

    override fun getResponseCode(): Int {
        return responseCode
    }

    override fun isDownloadAllowed(): Boolean {
        return downloadAllowed
    }

    override fun isDownloadDenied(): Boolean {
        return !downloadAllowed
    }

    override fun getHttpStatus(): Int {
        return httpStatus
    }

    override fun getFriendlyName(): String {
        return friendlyName
    }

    companion object

}
