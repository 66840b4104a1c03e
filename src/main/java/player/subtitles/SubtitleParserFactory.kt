package player.subtitles

/** The subtitle parser factories of the player are media3's. */
typealias SubtitleParserFactory = androidx.media3.extractor.text.SubtitleParser.Factory

typealias DefaultSubtitleParserFactory = androidx.media3.extractor.text.DefaultSubtitleParserFactory
