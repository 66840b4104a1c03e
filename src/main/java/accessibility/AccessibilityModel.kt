package accessibility

/**
 * Tells which tracks are accessibility tracks: audio description (audio) and subtitles for the
 * hard of hearing (text), from a track's id and its normalized language code.
 */
interface AccessibilityModel {
    fun isAudioDescription(id: String, language: String): Boolean

    fun isHardOfHearing(id: String, language: String): Boolean
}
