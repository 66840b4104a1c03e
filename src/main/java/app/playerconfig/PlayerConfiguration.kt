/*
 * Holds the settings used to set up a media player as one immutable value, with a default for
 * every field so callers pass only what differs. Display size and frame-rate limits default to
 * Int.MAX_VALUE, buffer times are in milliseconds (15000 min, 50000 max, 2000 before playback and
 * after a rebuffer), and license renewal defaults to 300 seconds.
 */
package app.playerconfig

/**
 * The isOverrideSubtitleStyle default is computed once, at construction, from
 * subtitleBackgroundVOD, so copy(subtitleBackgroundVOD = ...) keeps the old flag; pass both to
 * change them together.
 */
data class PlayerConfiguration(
    val drmContentId: String = "",
    val displayWidth: Int = Int.MAX_VALUE,
    val displayHeight: Int = Int.MAX_VALUE,
    val maxSoftFrameRate: Int = Int.MAX_VALUE,
    val maxHardFrameRate: Int = Int.MAX_VALUE,
    val minBufferTimeMillis: Int = 15 * 1000,
    val maxBufferTimeMillis: Int = 50 * 1000,
    val bufferForPlaybackMillis: Int = 2 * 1000,
    val bufferForPlaybackAfterRebufferMillis: Int = 2 * 1000,
    val isOverrideSubtitlePositionForLive: Boolean = false,
    val isDynamicParserShouldBeUsed: Boolean = false,
    val isPlayerInfoShouldBeProvided: Boolean = false,
    val isDolbyAudioPreferred: Boolean = false,
    val unsupportedCodecList: List<String> = emptyList(),
    val subtitleBackgroundVOD: SubtitleBackground = SubtitleBackground.DEFAULT,
    val subtitleFontVOD: String = "",
    val isOverrideSubtitleStyle: Boolean = subtitleBackgroundVOD != SubtitleBackground.DEFAULT,
    val audioDescriptionLanguages: List<String> = emptyList(),
    val hardOfHearingSubtitleLanguages: List<String> = emptyList(),
    val adBreakType: String = "none",
    val isVod: Boolean = false,
    val isLocalRecordingManifestTransformationNeeded: Boolean = false,
    val isLicensePersistencyEnabled: Boolean = false,
    val isWidevineFallbackEnabled: Boolean = false,
    val renewLicenseBeforeExpirationSec: Int = 300,
    val shouldParsePreRoll: Boolean = false,
    val isFfwdAdPlayerAvailable: Boolean = false,
    val isLocalRecordingPlayback: Boolean = false,
    val isTransparentPlayer: Boolean = false,
    val licenseIdFromManifest: Boolean = true,
    val staticLimits: StaticLimits? = null,
    val startOverUpdateInterval: Long = 0,
    val isAndroid14PipCloseEnabled: Boolean = false,
    val preferredAudioLang: String? = null,
    val preferredAudioRole: String? = null
)
