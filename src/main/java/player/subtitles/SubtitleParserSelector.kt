package player.subtitles

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.text.Cue
import androidx.media3.exoplayer.text.SubtitleDecoderFactory
import androidx.media3.extractor.text.SimpleSubtitleDecoder
import androidx.media3.extractor.text.Subtitle
import androidx.media3.extractor.text.SubtitleDecoder
import androidx.media3.extractor.text.SubtitleParser
import app.playerconfig.PlayerConfiguration

/**
 * The subtitle decoder factory of the text renderer. Each decoder it creates parses with the
 * parser factory that [parserFactoryProvider] gives at that moment (plain or styled, as the
 * configuration says). For live streams whose configuration asks to override the subtitle
 * position, the cues' own line positions are dropped so they sit at the default place.
 */
class SubtitleParserSelector(
    private val parserFactoryProvider: () -> SubtitleParser.Factory,
    private val configurationProvider: () -> PlayerConfiguration,
) : SubtitleDecoderFactory {
    override fun supportsFormat(format: Format): Boolean =
        parserFactoryProvider().supportsFormat(format)

    override fun createDecoder(format: Format): SubtitleDecoder {
        val factory = parserFactoryProvider()
        if (!factory.supportsFormat(format)) {
            return SubtitleDecoderFactory.DEFAULT.createDecoder(format)
        }
        val parser = factory.create(format)
        return object : SimpleSubtitleDecoder("HorizonSubtitleDecoder") {
            override fun decode(data: ByteArray, length: Int, reset: Boolean): Subtitle {
                if (reset) parser.reset()
                val subtitle = parser.parseToLegacySubtitle(data, 0, length)
                val configuration = configurationProvider()
                return if (configuration.isOverrideSubtitlePositionForLive && !configuration.isVod) {
                    DefaultPositionSubtitle(subtitle)
                } else {
                    subtitle
                }
            }
        }
    }

    private class DefaultPositionSubtitle(private val subtitle: Subtitle) : Subtitle by subtitle {
        override fun getCues(timeUs: Long): List<Cue> =
            subtitle.getCues(timeUs).map { cue ->
                cue.buildUpon()
                    .setLine(Cue.DIMEN_UNSET, Cue.LINE_TYPE_FRACTION)
                    .setLineAnchor(Cue.TYPE_UNSET)
                    .build()
            }
    }

    private companion object {
        @Suppress("unused")
        const val UNSET = C.TIME_UNSET
    }
}
