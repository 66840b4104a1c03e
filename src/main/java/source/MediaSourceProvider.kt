package source

import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.util.Util
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.drm.FrameworkMediaDrm
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import accessibility.PlayerAccessibilityModel
import app.drm2.DrmLicenseCallback
import app.playerconfig.PlayerConfiguration
import app.viper.core.LabelStore
import channels.PlayerEventChannels
import horizon.manifest.HorizonManifestParser
import horizon.manifest.TrackListStore
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.xmlpull.v1.XmlPullParserFactory
import player.errors.PlaybackError
import ads.MethodChannelAdParser
import zaltador.DashZaltaDorParser
import zaltador.InsertedZaltaDorParser
import zaltador.VodZaltaDorParser
import zaltador.ZaltaDorParser
import zaltador.dpg.DpgZaltaDorParser
import zenvelin.FfwdZaltaDorParser

/**
 * Builds the media source for a stream: DASH (by the URL, ".mpd") or progressive, fetched over
 * HTTP with the app's user agent, protected by Widevine. Licences are requested from the Flutter
 * side ("executeLicenseRequest" through DrmLicenseCallback); with an offline key set id, that
 * licence is used instead. Once the keys are loaded, [onLicenseLoaded] gets the seconds left
 * on the licence, so the controller can renew it in time. When a DASH manifest arrives, its
 * audio and text tracks go to [trackListStore]. The last source built is kept for retries.
 * DASH manifests are read by HorizonManifestParser, which sends the manifest's ad breaks, SCTE
 * segments and type on the player's event channels.
 */
class MediaSourceProvider(
    private val player: ExoPlayer,
    private val methodChannel: MethodChannel,
    private val streamProvider: PlayerEventChannels,
    private val accessibilityModel: PlayerAccessibilityModel,
    private val trackListStore: TrackListStore,
    private val scope: CoroutineScope,
    private val drmContentId: String,
) {
    private val handler = Handler(Looper.getMainLooper())
    private var lastMediaSource: MediaSource? = null

    fun mediaSource(): MediaSource? = lastMediaSource

    fun createMediaSource(
        url: String,
        configuration: PlayerConfiguration,
        keySetId: ByteArray? = null,
        onLicenseLoaded: (Long) -> Unit,
    ): MediaSource {
        val contentId = configuration.drmContentId.ifEmpty { drmContentId }
        val dataSourceFactory = DefaultHttpDataSource.Factory()
            .setAllowCrossProtocolRedirects(true)
            .apply { LabelStore.label.takeIf { it.isNotEmpty() }?.let(::setUserAgent) }
        val licenseCallback = DrmLicenseCallback(
            methodChannel,
            { message: String ->
                streamProvider.postAction { streamProvider.errorSink()?.report(PlaybackError(message)) }
            },
            contentId,
        )
        val drmSessionManager = DefaultDrmSessionManager.Builder()
            .setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, FrameworkMediaDrm.DEFAULT_PROVIDER)
            .build(licenseCallback)
        if (keySetId != null) {
            drmSessionManager.setMode(DefaultDrmSessionManager.MODE_PLAYBACK, keySetId)
        }
        val mediaItem = MediaItem.Builder().setUri(url).build()
        val source = when (Util.inferContentType(Uri.parse(url))) {
            C.CONTENT_TYPE_DASH -> DashMediaSource.Factory(dataSourceFactory)
                .setDrmSessionManagerProvider { drmSessionManager }
                .setManifestParser(HorizonManifestParser(configuration, streamProvider, accessibilityModel,
                    zaltaDorParser(configuration.adBreakType).also { zaltaDorParser = it }, trackListStore, scope))
                .createMediaSource(mediaItem)
            else -> ProgressiveMediaSource.Factory(dataSourceFactory)
                .setDrmSessionManagerProvider { drmSessionManager }
                .createMediaSource(mediaItem)
        }
        source.addDrmEventListener(handler, object : DrmSessionEventListener {
            override fun onDrmKeysLoaded(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?) {
                onLicenseLoaded(licenseSecondsLeft(drmSessionManager))
            }
        })
        lastMediaSource = source
        watchManifest()
        return source
    }

    // The keys just loaded belong to the session of the current format; its key status tells how
    // long the licence lasts. 0 when it cannot be read.
    private fun licenseSecondsLeft(drmSessionManager: DefaultDrmSessionManager): Long {
        val format = player.videoFormat ?: player.audioFormat ?: return 0L
        if (format.drmInitData == null) return 0L
        return runCatching {
            val session = drmSessionManager.acquireSession(null, format) ?: return 0L
            try {
                session.queryKeyStatus()?.get("LicenseDurationRemaining")?.toLongOrNull() ?: 0L
            } finally {
                session.release(null)
            }
        }.getOrDefault(0L)
    }

    // The ad-break parser of the last DASH source; it also lists the tracks (without the breaks).
    private var zaltaDorParser: ZaltaDorParser? = null

    // Picked by the type of ad break the configuration expects: the type each parser gives its breaks.
    private fun zaltaDorParser(adBreakType: String): ZaltaDorParser? {
        val inserted by lazy { InsertedZaltaDorParser(XmlPullParserFactory.newInstance().newPullParser(), MethodChannelAdParser(methodChannel)) }
        return when (adBreakType) {
            "basic" -> DashZaltaDorParser()
            "vod" -> VodZaltaDorParser(inserted)
            "dpg" -> DpgZaltaDorParser(methodChannel, inserted)
            "ffwd" -> FfwdZaltaDorParser(inserted)
            else -> null
        }
    }

    private var manifestListenerAdded = false

    private fun watchManifest() {
        if (manifestListenerAdded) return
        manifestListenerAdded = true
        player.addListener(object : androidx.media3.common.Player.Listener {
            override fun onTimelineChanged(timeline: androidx.media3.common.Timeline, reason: Int) {
                val manifest = player.currentManifest as? DashManifest ?: return
                if (zaltaDorParser != null) return
                scope.launch { trackListStore.updateTracks(manifest, emptyList()) }
            }
        })
    }
}
