package accessibility

/**
 * The accessibility model of the player, from its configuration: an audio track is an audio
 * description when its language (or its id) is one of [audioDescriptionLanguages], and a text
 * track is for the hard of hearing when its language (or id) is one of
 * [hardOfHearingSubtitleLanguages]. Codes are compared without regard to case.
 */
class PlayerAccessibilityModel(
    private val audioDescriptionLanguages: List<String>,
    private val hardOfHearingSubtitleLanguages: List<String>,
) : AccessibilityModel, PlayerAccessibilityModelEditor {
    private val accessibilityRoles = mutableSetOf<String>()
    private val audioTags = mutableSetOf<String>()

    override fun clearAccessibilityRoles() = accessibilityRoles.clear()

    override fun addAccessibilityRole(representationId: String) {
        accessibilityRoles += representationId
    }

    override fun clearAudioTags() = audioTags.clear()

    override fun addAudioTag(representationId: String) {
        audioTags += representationId
    }

    override fun isAudioDescription(id: String, language: String): Boolean =
        matches(audioDescriptionLanguages, id, language)

    override fun isHardOfHearing(id: String, language: String): Boolean =
        matches(hardOfHearingSubtitleLanguages, id, language)

    private fun matches(codes: List<String>, id: String, language: String): Boolean =
        codes.any { code ->
            code.isNotEmpty() &&
                (code.equals(language, ignoreCase = true) || code.equals(id, ignoreCase = true))
        }
}
