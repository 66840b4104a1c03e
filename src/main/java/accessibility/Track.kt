package accessibility

/**
 * An audio or text track as Dart names it in selectAudioTrack / selectTextTrack: its id and its
 * language code. Either may be empty.
 */
data class Track(
    val id: String,
    val language: String,
)
