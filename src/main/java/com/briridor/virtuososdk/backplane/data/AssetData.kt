package com.briridor.virtuososdk.backplane.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlin.math.abs

@JsonClass(generateAdapter = true)
data class AssetData constructor(
        @Json(name = "asset") val asset: String,
        @Json(name = "uuid") val uuid: String,
        @Json(name = "timestamp") val timestamp: Long
    ) {

    constructor(asset: String, uuid: String) : this(asset, uuid, 0)

    /**
     * When checking if asset relations are for same asset, ignore timestamp differences of less than 3 seconds.
     */
    override fun equals(other: Any?): Boolean {
        // Timestamps within 3000 ms count as equal. This is not transitive: 0 equals 2000 and 2000
        // equals 4000, but 0 does not equal 4000.
        return other is AssetData && other.asset == asset && other.uuid == uuid && abs(other.timestamp - timestamp) < 3000
    }

    override fun hashCode(): Int {
        // The timestamp is left out so that objects which compare equal also hash equal.
        return asset.hashCode() * uuid.hashCode()
    }

    companion object
}
