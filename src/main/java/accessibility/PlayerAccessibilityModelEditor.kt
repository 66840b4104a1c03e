package accessibility

/**
 * Records, per manifest, the representation ids that the manifest marks with accessibility roles
 * (alternate or commentary audio, descriptions) and with accessibility audio tags (audio for the
 * visually impaired, captions, sign language). The manifest parser clears both before each scan.
 */
interface PlayerAccessibilityModelEditor {
    fun clearAccessibilityRoles()

    fun addAccessibilityRole(representationId: String)

    fun clearAudioTags()

    fun addAudioTag(representationId: String)
}
