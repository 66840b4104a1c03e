package app.playerconfig

/**
 * Subtitle background style for VOD, as the Dart side names it in "subtitlesBackgroundVod".
 * PlayerConfigParser matches the raw string against [value]; anything else is DEFAULT.
 */
enum class SubtitleBackground(val value: String) {
    DEFAULT("default"),
    BACKGROUND("background"),
    OUTLINE_TEXT("outlineText"),
}
