/*
 * Wraps the media3 default subtitle parser factory so that every cue it produces is passed through
 * restyle before it reaches the player. Format support and cue replacement come from the delegate
 * unchanged. create wraps the delegate's parser and overrides only its two parse entry points. The
 * caption font scale is read once, when the factory is built, and applied to every cue after that.
 */
package player.subtitles.styled

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.view.accessibility.CaptioningManager
import androidx.media3.common.Format
import androidx.media3.common.text.Cue
import androidx.media3.common.util.Consumer
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.DefaultSubtitleParserFactory
import androidx.media3.extractor.text.Subtitle
import androidx.media3.extractor.text.SubtitleParser

/**
 * Subtitle parsing for when the app styles the subtitles itself (outline or background style):
 * the colours embedded in the subtitle file are removed so that the app's caption style shows,
 * and the text is scaled by the user's system caption font scale.
 */
class StyledSubtitleParserFactory(context: Context) : SubtitleParser.Factory {
    private val delegate = DefaultSubtitleParserFactory()
    /**
     * Read only here, so a later change to the system caption settings reaches only factories
     * built after it. When no captioning service is returned, 1 leaves text sizes as parsed.
     */
    private val fontScale: Float =
        (context.getSystemService(Context.CAPTIONING_SERVICE) as CaptioningManager?)
            ?.fontScale ?: 1f

    override fun supportsFormat(format: Format): Boolean = delegate.supportsFormat(format)

    override fun getCueReplacementBehavior(format: Format): Int =
        delegate.getCueReplacementBehavior(format)

    override fun create(format: Format): SubtitleParser {
        val parser = delegate.create(format)
        // Kotlin delegation forwards every other SubtitleParser member to the delegate's parser.
        return object : SubtitleParser by parser {
            override fun parse(
                data: ByteArray,
                offset: Int,
                length: Int,
                outputOptions: SubtitleParser.OutputOptions,
                output: Consumer<CuesWithTiming>,
            ) {
                parser.parse(data, offset, length, outputOptions) { cues ->
                    output.accept(
                        CuesWithTiming(cues.cues.map(::restyle), cues.startTimeUs, cues.durationUs)
                    )
                }
            }

            override fun parseToLegacySubtitle(data: ByteArray, offset: Int, length: Int): Subtitle {
                val subtitle = parser.parseToLegacySubtitle(data, offset, length)
                return object : Subtitle by subtitle {
                    // Restyles on each call, so the same cue is rebuilt every time its time is
                    // looked up.
                    override fun getCues(timeUs: Long): List<Cue> =
                        subtitle.getCues(timeUs).map(::restyle)
                }
            }
        }
    }

    private fun restyle(cue: Cue): Cue {
        val builder = cue.buildUpon().clearWindowColor()
        val text = cue.text
        if (text is Spanned) {
            // A copy, so removing the colour spans leaves the parsed cue's text untouched. Other
            // spans, such as bold or italic, stay. Plain non-Spanned text is kept as it is.
            val plain = SpannableString(text)
            plain.getSpans(0, plain.length, ForegroundColorSpan::class.java).forEach(plain::removeSpan)
            plain.getSpans(0, plain.length, BackgroundColorSpan::class.java).forEach(plain::removeSpan)
            builder.setText(plain)
        }
        // Scales only when the file set both a size and its type. For example, a size of 0.05 with
        // font scale 1.5 becomes 0.075 in the same type. An unset size stays unset.
        if (cue.textSize != Cue.DIMEN_UNSET && cue.textSizeType != Cue.TYPE_UNSET) {
            builder.setTextSize(cue.textSize * fontScale, cue.textSizeType)
        }
        return builder.build()
    }
}
