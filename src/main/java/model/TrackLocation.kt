package model

/** Where a track sits in the track selector's mapped track info. */
data class TrackLocation(
    val rendererIndex: Int,
    val groupIndex: Int,
    val trackIndex: Int,
)
