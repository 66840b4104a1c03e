/*
 * Gson-mapped holder pairing a metadata string with an availability flag, defaulting to empty text
 * and false.
 */
package app.expiry

import com.google.gson.annotations.SerializedName

internal data class MetadataAssetWrapper(
    @SerializedName("hgoMetadata") val hgoMetadata: String = "",

    @SerializedName("isNotAvailable") val isNotAvailable: Boolean = false
)
