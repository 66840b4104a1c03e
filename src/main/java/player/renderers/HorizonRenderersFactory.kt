package player.renderers

import android.content.Context
import android.os.Looper
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.text.TextOutput
import androidx.media3.exoplayer.text.TextRenderer
import player.subtitles.SubtitleParserSelector

/**
 * The player's renderers: media3's defaults, except that subtitles are decoded in the text
 * renderer with the decoders of [subtitleParserSelector] (plain or styled parsing).
 */
class HorizonRenderersFactory(
    context: Context,
    private val subtitleParserSelector: SubtitleParserSelector,
) : DefaultRenderersFactory(context) {
    override fun buildTextRenderers(
        context: Context,
        output: TextOutput,
        outputLooper: Looper,
        extensionRendererMode: Int,
        out: ArrayList<Renderer>,
    ) {
        val renderer = TextRenderer(output, outputLooper, subtitleParserSelector)
        renderer.experimentalSetLegacyDecodingEnabled(true)
        out.add(renderer)
    }
}
