/*
 * Runs one ExoPlayer for a Flutter method channel. It builds and configures the player, loads
 * media sources with an optional offline DRM key set id, applies audio and subtitle choices,
 * styles subtitles, suspends and restores the MAIN player, and re-prepares playback before a
 * license expires. The usual path is setupConfiguration with isInitializing true, which stores the
 * config, rebuilds the license provider and calls initPlayer or updatePlayer, followed by load.
 * load asks loadLicenseKeySetId for a key set id and hands it to MediaSourceProvider. The nullable
 * fields player, trackSelector, playbackController and config are shared across these calls, and
 * load, restore and the renew path do nothing while playbackController is still null. Failures
 * reach streamProvider.errorCallback, and every license duration reported back lands in
 * onLicenseLoaded, which schedules a restart on renewHandler.
 */
package app.player2

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Base64
import androidx.media3.common.AudioAttributes
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.TrackSelector
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.PlayerView
import channels.PlayerEventChannels
import device.DeviceUtils.isSetTopBox
import device.DeviceUtils.isTvDevice
import device.DeviceUtils.registerReceiverCompat
import app.drm2.DrmFallbackHandler
import app.drm2.DrmLicenseCallback
import drm.license.PersistentLicenseStorage
import app.metrics.MetricsReporter
import app.output.PlayerInfoLazy
import app.player.debug.PlaybackController
import app.playerconfig.PlayerConfiguration
import app.playerconfig.SubtitleBackground
import app.player2.MediaSessionProvider
import screen.DisplayUtilsKt.millisToSeconds
import screen.DisplayUtilsKt.secondsToMillis
import app.viper.core.DispatcherProvider
import app.viper.core.Executor2
import app.viper.core.LaunchConfig
import app.volume.AudioDeviceListener
import app.volume.HeadsetReceiver
import app.volume2.VolumeController
import drm.license.LicenseProvider
import drm.license.LicenseProviderBuilder
import drm.license.LicenseProviderFactory
import drm.license.LicenseRecord
import drm.license.LicenseValidity.isLicenseValidAt
import horizon.manifest.SelectedTrackHolder
import horizon.manifest.TrackListStore
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import accessibility.Track
import model.TrackLocation
import accessibility.PlayerAccessibilityModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import player.PlayerHolder
import player.errors.ManifestUrlMissingError
import player.errors.PlaybackError
import player.errors.PlayerInitError
import player.events.BandwidthMeter
import player.events.BandwidthTracker
import player.events.HorizonPlayerListener
import player.events.PlaybackListener
import player.events.VideoRenderListener
import player.events.StreamValueForwarder
import player.renderers.HorizonRenderersFactory
import app.player.debug.ObservableValue
import source.MediaSourceProvider
import app.player.debug.StateDescriber
import app.player.debug.TrackInfoProvider
import app.player.debug.LanguageCodeNormalizer
import app.player.debug.TrackUpdateListener
import androidx.media3.extractor.text.DefaultSubtitleParserFactory
import androidx.media3.extractor.text.SubtitleParser
import player.subtitles.SubtitleParserSelector
import player.subtitles.styled.StyledSubtitleParserFactory
import kotlin.coroutines.CoroutineContext

/**
 * playerType decides whether this instance registers the player with networkInfo and PlayerHolder
 * and whether suspendPlayer and restore act at all; only PlayerType.MAIN does.
 */
class HorizonPlaybackController(
    val context: Context,
    private val methodChannel: MethodChannel,
    volumeListener: StreamValueForwarder,
    private val streamProvider: PlayerEventChannels,
    val playerType: PlayerType,
) : KoinComponent, CoroutineScope {

    /**
     * Null from releasePlayer until the next initPlayer; public controls use safe calls, so they
     * do nothing in that gap.
     */
    private var player: ExoPlayer? = null
    /**
     * Rebuilt with each player in initPlayer and dropped in releasePlayer.
     */
    private var qualityMonitor: PlaybackController? = null
    /**
     * Last configuration given to setupConfiguration, stored even when isInitializing is false.
     * The subtitle parser provider, styleSubtitles, isLiveStream and onLicenseLoaded all read it
     * at call time.
     */
    private var config: PlayerConfiguration? = null
    /**
     * Assigned before the runCatching block in initPlayer, so it is kept even if building the
     * player fails.
     */
    private var trackSelector: DefaultTrackSelector? = null
    private var playerView: PlayerView? = null
    /**
     * Created in initPlayer and not cleared by releasePlayer; load, restore and
     * restartPlaybackWhenLicenseCloseToExpire return early while it is null.
     */
    private var playbackController: MediaSourceProvider? = null
    private var trackUpdater: TrackUpdateListener? = null
    /**
     * Supplied from outside through setViewHolder. It provides the view when the ad player is
     * available and gets listener calls from initPlayer, setPlayerView and destroyPlayer.
     */
    private var viewHolder: PlayerViewHolder? = null
    /**
     * Non-null only while license persistency is enabled; setLicenseProvider replaces it and
     * destroyPlayer releases it.
     */
    private var licenseSession: LicenseProvider? = null

    /**
     * A SupervisorJob keeps one failing child coroutine from cancelling its siblings in scope.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Delegates to scope, so coroutines started on this class run on Main under job.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private val sessionManager: LicenseProviderFactory by inject()
    private val drmClient: Executor2 by inject()
    private val analytics: MetricsReporter by inject()
    private val networkInfo: PlayerInfoLazy by inject()
    private val playerHolder: PlayerHolder by inject()
    private val licenseStore: PersistentLicenseStorage by inject()
    private val licenseState: DrmFallbackHandler by inject()
    /**
     * Koin builds the VolumeController with the constructor's volumeListener as its parameter.
     */
    private val volumeController: VolumeController by inject {
        parametersOf(volumeListener)
    }
    private val mediaSession: MediaSessionProvider by inject()
    private val featureFlags: LaunchConfig by inject()
    private val playerFactory: PlayerFactory by lazy { PlayerFactory() }
    private val headsetReceiver: AudioDeviceListener by lazy { AudioDeviceListener(volumeController) }

    /**
     * Handed to HorizonPlayerListener. setupConfiguration sets it from
     * isPlayerInfoShouldBeProvided, and destroyPlayer resets it and removes its listener.
     */
    private val playerReady = ObservableValue(false)
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A separate handler from mainHandler, so removeCallbacksAndMessages(null) in
     * clearRenewLicenseHandler drops only pending license restarts, never restore posts or
     * bandwidth callbacks.
     */
    private val renewHandler = Handler(Looper.getMainLooper())
    /**
     * Shared by the bandwidth meter built in buildPlayer and the BandwidthMeter wrapper in
     * initPlayer; initPlayer resets its byte total for each new player.
     */
    private val bandwidthTracker = BandwidthTracker(streamProvider)
    private val headsetPlugReceiver = HeadsetReceiver(volumeController)
    private val stateFormatter = StateDescriber()
    /**
     * Receives applyAudioTrack and applyTextTrack as references. The same holder goes to
     * TrackListStore and TrackUpdateListener, and selectAudioTrack and selectTextTrack write their
     * choice into it.
     */
    private var selectedTrackHolder = SelectedTrackHolder(::applyAudioTrack, ::applyTextTrack)

    /**
     * suspendPlayer sets restorePending and savedPosition. seekTo also updates savedPosition, and
     * restore clears restorePending only after it reaches its last step.
     */
    private var restorePending = false
    private var savedPosition: Long = 0L

    // Picks the styled subtitle parser when the configuration enables subtitle styling.
    private val subtitleParserFactoryProvider: () -> SubtitleParser.Factory = {
        var factory: SubtitleParser.Factory = DefaultSubtitleParserFactory()
        val configuration = config
        if (configuration != null && configuration.isOverrideSubtitleStyle) {
            // config is read each time the provider runs, so a configuration stored after
            // buildPlayer still decides the factory; a null config keeps the default factory.
            factory = StyledSubtitleParserFactory(context)
        }
        factory
    }

    val isAudioDeviceActive: Boolean
        get() = networkInfo.isAudioDeviceActive

    val playerVolume: Double
        get() = volumeController.getVolume()

    /**
     * True only when a config is stored and its isLocalRecordingPlayback is true; a null config
     * gives false.
     */
    val isLiveStream: Boolean
        get() = config?.isLocalRecordingPlayback == true

    // ── Player setup ─────────────────────────────────────────────────────────────

    private fun adjustPosition(position: Long): Long =
        if (isLiveStream && position == 0L) 100L else position

    /**
     * The configuration argument feeds only the bandwidth meter. The subtitle parser selector
     * instead reads the stored config, or a default PlayerConfiguration, whenever it is queried.
     */
    fun buildPlayer(
        trackSelector: TrackSelector,
        loadControl: LoadControl,
        configuration: PlayerConfiguration,
    ): ExoPlayer {
        val builder = ExoPlayer.Builder(context)
        val parserSelector = SubtitleParserSelector(subtitleParserFactoryProvider) {
            config ?: PlayerConfiguration()
        }
        builder.setRenderersFactory(HorizonRenderersFactory(context, parserSelector))
        builder.setTrackSelector(trackSelector)
        builder.setLoadControl(loadControl)
        // NEXT_SYNC moves each seek forward to the next sync frame instead of the exact requested
        // position.
        builder.setSeekParameters(SeekParameters.NEXT_SYNC)
        builder.setBandwidthMeter(BandwidthMeterFactory().create(configuration, context, mainHandler, bandwidthTracker))
        return builder.build()
    }

    /**
     * Order matters here: the old player and media session are released before the new player is
     * built, then listeners, track stores, the media session and the view are wired to the new
     * instance. Any exception along the way becomes a PlayerInitError.
     */
    fun initPlayer(configuration: PlayerConfiguration) {
        StringBuilder().append("initPlayer() called with: configuration = ").append(configuration)
        val loadControl = LoadControlFactory().createLoadControl(configuration)
        // The value returned by createPlayer is used as this player's DefaultTrackSelector and
        // stored in the trackSelector field.
        val trackSelector = playerFactory.createPlayer(configuration, context)
        val trackPreferences = PlayerAccessibilityModel(
            configuration.audioDescriptionLanguages,
            configuration.hardOfHearingSubtitleLanguages,
        )
        this.trackSelector = trackSelector
        // If a step throws after player is assigned, the field keeps the partly wired player; the
        // error is still reported through errorCallback.
        runCatching {
            // Both are released first so this controller never holds two players or two media
            // sessions at once.
            releasePlayer()
            mediaSession.release()
            val p = buildPlayer(trackSelector, loadControl, configuration)
            this.player = p
            val listener = VideoRenderListener()
            // Starting the byte total at zero keeps counts from the previous player out of the new
            // one.
            bandwidthTracker.resetTotalBytes()
            val bandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(context)
            val bandwidthObserver = BandwidthMeter(bandwidthMeter, bandwidthTracker)
            // Restricted when the build is not flagged as mobile, or the device is a TV or a
            // set-top box.
            val restrictedDevice = !com.melvato.horizonx.BuildConfig.IS_MOBILE_BUILD.toBoolean() || isTvDevice(context) || isSetTopBox(context)
            qualityMonitor = PlaybackController(p, context, bandwidthObserver, listener, restrictedDevice)
            p.addAnalyticsListener(listener)
            // Only the MAIN player is handed to networkInfo and the PlayerHolder (picture-in-picture,
            // Conviva). Its callback re-applies the current configuration to the track selector.
            if (playerType == PlayerType.MAIN) {
                networkInfo.setPlayer(p)
                playerHolder.setPrepared(true)
                playerHolder.setPlayer(p)
                networkInfo.setCallback {
                    config?.let { updatePlayer(it) }
                }
            }
            val trackRegistry = LanguageCodeNormalizer()
            // TrackListStore and TrackInfoProvider share one LanguageCodeNormalizer and one
            // PlayerAccessibilityModel, so both map languages the same way.
            val trackListStore = TrackListStore(trackRegistry, trackPreferences, streamProvider, selectedTrackHolder, p)
            val pc = MediaSourceProvider(
                p,
                methodChannel,
                streamProvider,
                trackPreferences,
                trackListStore,
                scope,
                configuration.drmContentId,
            )
            playbackController = pc
            val trackInfoProvider = TrackInfoProvider(p, trackSelector, trackPreferences, trackRegistry)
            val updater = TrackUpdateListener(trackInfoProvider, trackListStore, streamProvider, selectedTrackHolder)
            trackUpdater = updater
            // Passing ::onLicenseLoaded lets PlaybackListener report license durations, which then
            // schedule the renewal restart.
            p.addListener(PlaybackListener(p, pc, streamProvider, updater, analytics, licenseState, ::onLicenseLoaded))
            // qualityMonitor was assigned above, so this listener is attached to the monitor of
            // the new player.
            qualityMonitor?.let { monitor ->
                p.addListener(HorizonPlayerListener(streamProvider, monitor, playerReady))
            }
            mediaSession.setup(context, p, playerType.id)
            // With the ad player available, the view comes from viewHolder and is stored as
            // playerView. Otherwise the previously set playerView is reused and viewHolder gets
            // the MAIN listener.
            if (configuration.isFfwdAdPlayerAvailable) {
                viewHolder?.getPlayerView()?.let { view ->
                    view.setPlayer(player)
                    playerView = view
                    styleSubtitles(view)
                }
            } else {
                playerView?.let { view ->
                    view.setPlayer(player)
                    styleSubtitles(view)
                }
                viewHolder?.setListener(PlayerType.MAIN)
            }
            reportStatus("Inactive")
            val audioAttributes = AudioAttributes.Builder().setUsage(1).setContentType(3).build()
            // The second argument, true, lets the player manage audio focus for these attributes.
            p.setAudioAttributes(audioAttributes, true)
            // The returned player is only the runCatching result and is not used further.
            p
        }.onFailure { error ->
            StringBuilder().append("initPlayer for ").append(playerType).append(" error: ")
            // The init error is posted to the main thread before reaching errorCallback.
            streamProvider.runOnMainThread {
                streamProvider.errorCallback?.onError(PlayerInitError(error.localizedMessage))
            }
        }
    }

    /**
     * Builds new track selector parameters on IO from the current ones plus the configuration,
     * then applies them on Main. A null trackSelector makes this a no-op.
     */
    private fun updatePlayer(configuration: PlayerConfiguration) {
        StringBuilder().append("updatePlayer() called with: configuration = ").append(configuration)
        val selector = trackSelector ?: return
        scope.launch(Dispatchers.IO) {
            val params = selector.buildUponParameters()
            val newParams = playerFactory.buildTrackSelectorParameters(configuration, params)
            // The nested launch inherits scope's job, so destroying scope's job would also cancel
            // this step.
            launch(Dispatchers.Main) { selector.setParameters(newParams) }
        }
    }

    /**
     * Keeps the player instance for reuse but empties it, and drops any pending license restart so
     * it can't fire for content that is gone.
     */
    fun resetPlayer() {
        StringBuilder().append("resetPlayer() called for ").append(playerType)
        player?.apply {
            stop()
            clearMediaItems()
        }
        clearRenewLicenseHandler()
    }

    /**
     * Leaves mediaSession, trackSelector and playbackController alone; initPlayer and
     * destroyPlayer release the media session themselves.
     */
    fun releasePlayer() {
        if (playerType == PlayerType.MAIN) {
            // networkInfo and the holder are detached first so they never keep the released player.
            networkInfo.setPlayer(null)
            playerHolder.setPrepared(false)
            playerHolder.setPlayer(null)
            networkInfo.setCallback(null)
        }
        player?.apply {
            stop()
            clearMediaItems()
            release()
        }
        player = null
        qualityMonitor = null
    }

    // ── Player lifecycle ──────────────────────────────────────────────────────────

    fun setupConfiguration(configuration: PlayerConfiguration, isInitializing: Boolean) {
        // A rebuild is skipped only when a player exists, a config is stored, and both the
        // persistency flag and drmContentId match. For example, a changed drmContentId forces
        // initPlayer, while identical values only run updatePlayer.
        var needsInit = true
        if (player != null) {
            if (config != null && config?.isLicensePersistencyEnabled == configuration.isLicensePersistencyEnabled) {
                if (config?.drmContentId == configuration.drmContentId) {
                    needsInit = false
                }
            }
        }

        // The config is stored before the isInitializing check, so later load, restore and styling
        // calls see it even when nothing else runs.
        config = configuration
        StringBuilder().append("setupConfiguration for ").append(playerType)
            .append(" config: ").append(configuration)
        // With isInitializing false the call only records the configuration; the license provider,
        // player and subtitle style stay as they are.
        if (!isInitializing) return

        // The license provider is rebuilt on every initializing call, even when the existing
        // player is kept.
        setLicenseProvider(configuration)

        if (needsInit) {
            initPlayer(configuration)
        } else {
            updatePlayer(configuration)
        }

        // These steps also run after a failed initPlayer and then act on whatever player and view
        // are present.
        playerReady.setValue(configuration.isPlayerInfoShouldBeProvided)
        player?.setSeekParameters(SeekParameters.NEXT_SYNC)
        styleSubtitles(playerView)
        licenseState.setFallbackEnabled(configuration.isWidevineFallbackEnabled)
    }

    /**
     * Forwards its fourth argument as load's playWhenReady.
     */
    fun load2(url: String, startPosition: Long?, license: String, isAudioShared: Boolean) = load(url, startPosition, license, isAudioShared)

    /**
     * Clears the current media and resolves an optional key set id. It then sets a new source at
     * the requested position, or keeps the current position, prepares the player and applies
     * playWhenReady.
     */
    fun load(url: String, initialPosition: Long?, licenseData: String, playWhenReady: Boolean) {
        StringBuilder().append("load() for ").append(playerType).append(" called with: url = ").append(url)
            .append(", initialPosition = ").append(initialPosition).append(", licenseData = ").append(licenseData)
            .append(", playWhenReady = ").append(playWhenReady)
        // Reset runs first, so even an empty url stops current playback and cancels pending
        // license restarts.
        resetPlayer()
        if (url.isEmpty()) {
            // This error is raised directly on the caller's thread, unlike the later errors, which
            // are posted through runOnMainThread.
            streamProvider.errorCallback?.onError(ManifestUrlMissingError())
            return
        }
        scope.launch(Dispatchers.Main) {
            runCatching {
                val config2 = config ?: PlayerConfiguration()
                if (playerType == PlayerType.MAIN) {
                    analytics.start(url, config2)
                }
                // Without a MediaSourceProvider nothing is loaded and no error is reported.
                val pc = playbackController ?: return@runCatching null
                // May suspend for a method-channel call and a license fetch on IO. An invalid
                // Base64 licenseData throws here and becomes a PlaybackError.
                val keySetId = loadLicenseKeySetId(licenseSession, url, licenseData, config2)
                val mediaSource = pc.createMediaSource(url, config2, keySetId, ::onLicenseLoaded)
                player?.let { p ->
                    if (initialPosition != null) {
                        // While isLiveStream is true, an initialPosition of 0 becomes 100 ms
                        // through adjustPosition; any other value passes through unchanged.
                        p.setMediaSource(mediaSource, adjustPosition(initialPosition))
                    } else {
                        // resetPosition false keeps the player's current position instead of the
                        // source's default.
                        p.setMediaSource(mediaSource, false)
                    }
                    p.prepare()
                    p.setPlayWhenReady(playWhenReady)
                    p
                }
            }.onFailure { error ->
                streamProvider.runOnMainThread {
                    streamProvider.errorCallback?.onError(PlaybackError(error.localizedMessage))
                }
            }
        }
    }

    /**
     * Full teardown: view listener, readiness value, player, media session, renew callbacks,
     * stored licenses, fallback error count and license provider.
     */
    fun destroyPlayer() {
        StringBuilder().append("destroyPlayer() called for ").append(playerType)
        if (config?.isFfwdAdPlayerAvailable == true) {
            viewHolder?.setListener(playerType)
        }
        playerReady.setValue(false)
        playerReady.clearListener()
        releasePlayer()
        mediaSession.release()
        clearRenewLicenseHandler()
        // clear is a suspend call launched on scope, so it may finish after destroyPlayer returns.
        scope.launch { licenseStore.clear() }
        licenseState.resetErrorCount()
        licenseSession?.release()
        licenseSession = null
    }

    // ── Playback controls ─────────────────────────────────────────────────────────

    fun prepareIfIdle() {
        // This only pauses the current player; it does nothing while player is null.
        player?.pause()
    }

    fun playPlayer() {
        player?.play()
    }

    fun seekTo(timeMillis: Long) {
        // The position is stored even when no player exists, so a later restore starts from it.
        savedPosition = timeMillis
        player?.seekTo(timeMillis)
    }

    fun suspendPlayer() {
        // Only the MAIN player can be suspended; restore relies on the restorePending flag set
        // here.
        if (playerType != PlayerType.MAIN) return
        savedPosition = getPlayerPosition()
        restorePending = true
        releasePlayer()
    }

    fun restore() {
        StringBuilder().append("restore called for ").append(playerType)
        // restore needs a stored config and a pending MAIN suspend; otherwise it returns without
        // doing anything.
        val configuration = config ?: return
        if (!(restorePending && playerType == PlayerType.MAIN)) return
        mainHandler.post {
            scope.launch(Dispatchers.Main) {
                // player is null after suspendPlayer, so needsInit stays true and a fresh player
                // is built.
                setupConfiguration(configuration, true)
                val pc = playbackController ?: return@launch
                // lastUrl comes from analytics, which load feeds only for the MAIN player, the
                // same type restore accepts.
                val url = analytics.lastUrl()
                // licenseData is empty here, so without persistency no key set id is used.
                val keySetId = loadLicenseKeySetId(licenseSession, url, "", configuration)
                val mediaSource = pc.createMediaSource(url, configuration, keySetId, ::onLicenseLoaded)
                player?.let { p ->
                    p.setMediaSource(mediaSource, savedPosition)
                    p.prepare()
                    // The restored source is prepared at savedPosition but left paused.
                    p.pause()
                }
                // An early return above leaves restorePending set, so a later restore call tries
                // again.
                restorePending = false
            }
        }
    }

    fun setVolume(volume: Double) {
        volumeController.setVolume(volume)
    }

    suspend fun initializeLicenses() {
        licenseStore.clear()
    }

    // ── Player state ──────────────────────────────────────────────────────────────

    fun getPlaybackTimeSeconds(): Double {
        // Converts the player's duration, not its position, to seconds; returns -1.0 when there is
        // no player.
        val p = player ?: return -1.0
        return millisToSeconds(p.duration)
    }

    /**
     * Returns -1 when there is no player.
     */
    fun getPlayerPosition(): Long = player?.currentPosition ?: -1L

    fun getPlayerState(): String {
        val p = player
        if (p != null) {
            // An empty string is returned when there is no player or the describer yields null.
            val state = stateFormatter.describe(p.playbackState, p.isPlaying)
            if (state != null) {
                return state
            }
        }
        return ""
    }

    fun getPlayerView(): PlayerView? = playerView

    // ── Audio/subtitle tracks ─────────────────────────────────────────────────────

    fun selectAudioTrack(track: Track) {
        selectedTrackHolder.selectedAudioTrack = track
        // For isLiveStream the update is flagged and playback is nudged 100 ms ahead. A position
        // of 5000 seeks to 5100, which seekTo also stores as savedPosition.
        if (isLiveStream) {
            trackUpdater?.notifyTracksChanged(true)
            seekTo(getPlayerPosition() + 100L)
        } else {
            trackUpdater?.notifyTracksChanged()
        }
    }

    fun selectTextTrack(track: Track) {
        selectedTrackHolder.selectedTextTrack = track
        trackUpdater?.notifyTracksChanged()
    }

    fun reportStatus(status: String) {
        // Status reaches statusSink only on API 26 or higher; on older devices it is dropped.
        if (Build.VERSION.SDK_INT >= 26) {
            streamProvider.statusSink?.success(status)
        }
    }

    // ── Track override helpers ────────────────────────────────────────────────────

    fun disableTextRenderers(trackSelector: DefaultTrackSelector?, player: ExoPlayer?) {
        // Nothing happens without a player or current track selections.
        val selections = player?.currentTrackSelections?.all ?: return
        // The return leaves the whole function at the first index past rendererCount, since
        // forEachIndexed is inlined.
        selections.asList().forEachIndexed { rendererIndex, _ ->
            if (rendererIndex >= player.rendererCount) return
            // Renderer type 3 is the text renderer; the parameters builder is applied back.
            if (player.getRendererType(rendererIndex) == 3 && trackSelector != null) {
                trackSelector.buildUponParameters()?.setRendererDisabled(rendererIndex, false)
                    ?.let { trackSelector.setParameters(it) }
            }
        }
    }

    // Finds the first audio track whose format matches the given language.
    fun findTrackByLanguage(language: String): TrackLocation? {
        // Returns null until the selector has mapped track info.
        val mappedTrackInfo = trackSelector?.currentMappedTrackInfo ?: return null
        for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
            val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
            if (trackGroups.length == 0) continue
            // Only renderers of type 1 are searched. With a null player the comparison is never 1,
            // so no renderer qualifies.
            if (player?.getRendererType(rendererIndex) != 1) continue
            val groups = Array(trackGroups.length) { trackGroups.get(it) }
            // The first matching format in renderer, then group, order wins. For groups [en, de]
            // on renderer 1, asking for "de" returns TrackLocation(1, 1, 0).
            groups.mapIndexed { groupIndex, group ->
                val formats = Array(group.length) { group.getFormat(it) }
                val format = formats.firstOrNull { it.language == language }
                if (format != null) {
                    return TrackLocation(rendererIndex, groupIndex, group.indexOf(format))
                }
                null
            }
        }
        return null
    }

    /**
     * An empty track language makes track.id the preferred audio language. Otherwise a located
     * track becomes a selection override, and when none is found the parameters are set back
     * unchanged.
     */
    private fun applyAudioTrack(track: Track) {
        val selector = trackSelector ?: return
        val parametersBuilder = selector.buildUponParameters()
        if (track.language.isEmpty()) {
            parametersBuilder.setPreferredAudioLanguage(track.id)
        } else {
            val location = findTrackByLanguage(track.language)
            if (location != null) {
                val trackGroups = selector.currentMappedTrackInfo?.getTrackGroups(location.rendererIndex)
                if (trackGroups != null) {
                    parametersBuilder.setSelectionOverride(
                        location.rendererIndex,
                        trackGroups,
                        DefaultTrackSelector.SelectionOverride(location.groupIndex, location.trackIndex),
                    )
                }
            }
        }
        selector.setParameters(parametersBuilder)
    }

    /**
     * Runs disableTextRenderers first, then uses track.id as the preferred text language.
     */
    private fun applyTextTrack(track: Track) {
        disableTextRenderers(trackSelector, player)
        val selector = trackSelector ?: return
        val parametersBuilder = selector.buildUponParameters()
        parametersBuilder.setPreferredTextLanguage(track.id)
        selector.setParameters(parametersBuilder)
    }

    // ── View ──────────────────────────────────────────────────────────────────────

    fun setPlayerView(playerView: PlayerView) {
        StringBuilder().append("setPlayerView() called for ").append(playerType)
            .append(' ').append(playerView)
        // viewHolder gets the MAIN listener before the view is stored, attached to the current
        // player if one exists, and styled.
        viewHolder?.setListener(PlayerType.MAIN)
        this.playerView = playerView
        player?.let { playerView.setPlayer(it) }
        styleSubtitles(playerView)
    }

    fun setViewHolder(viewHolder: PlayerViewHolder?) {
        this.viewHolder = viewHolder
    }

    /**
     * A custom style is applied only when subtitle overriding is on and the VOD background is
     * OUTLINE_TEXT or BACKGROUND. For example, overriding with a null background falls through to
     * the user's default style and text size.
     */
    fun styleSubtitles(view: PlayerView?) {
        val subtitleView = view?.subtitleView ?: return
        if (config?.isOverrideSubtitleStyle == true) {
            when (config?.subtitleBackgroundVOD) {
                SubtitleBackground.OUTLINE_TEXT -> {
                    subtitleView.setStyle(CaptionStyleCompat(-1, 0, 0, 1, 0, null))
                    return
                }
                SubtitleBackground.BACKGROUND -> {
                    subtitleView.setStyle(CaptionStyleCompat(-1, -16777216, 0, 0, -16777216, null))
                    return
                }
                else -> {}
            }
        }
        subtitleView.setUserDefaultStyle()
        subtitleView.setUserDefaultTextSize()
    }

    // ── License ───────────────────────────────────────────────────────────────────

    /**
     * Returns the offline license key set id: decoded from [licenseData] when license
     * persistency is disabled, otherwise fetched through the license provider.
     */
    private suspend fun loadLicenseKeySetId(
        licenseProvider: LicenseProvider?,
        manifestUrl: String,
        licenseData: String,
        config: PlayerConfiguration,
    ): ByteArray? {
        // Without persistency the key set id comes from Base64 licenseData. An empty string, or
        // bytes that decode to nothing, gives null.
        if (!config.isLicensePersistencyEnabled) {
            if (licenseData.isNotEmpty()) {
                val keySetId = Base64.decode(licenseData, Base64.NO_WRAP)
                if (keySetId != null && keySetId.isNotEmpty()) {
                    return keySetId
                }
            }
            return null
        }
        // With persistency enabled licenseData is ignored and the id is fetched through the
        // license provider.
        return loadLicenseKeySetIdAsync(licenseProvider, manifestUrl, config).await()
    }

    /**
     * The work runs in scope.async on IO; the caller awaits the Deferred, so any exception inside
     * is rethrown at the await.
     */
    suspend fun loadLicenseKeySetIdAsync(
        licenseProvider: LicenseProvider?,
        manifestUrl: String,
        configuration: PlayerConfiguration,
    ): Deferred<ByteArray?> {
        return scope.async(Dispatchers.IO) {
            // Asks the Flutter side, through drmClient and the method channel, for a segment URL
            // for the manifest url and drmContentId. A result that is not a String makes the cast
            // throw.
            val segmentUrl = drmClient.execute<Any?>(
                { methodChannel },
                "getSegmentUrl",
                mapOf("url" to manifestUrl, "drmContentId" to configuration.drmContentId),
                null,
            ) as String
            val record = if (licenseProvider == null) {
                null
            } else {
                // The third argument is twice renewLicenseBeforeExpirationSec; for example, 300
                // gives 600.
                val request = LicenseRecord(
                    configuration.drmContentId,
                    Uri.parse(segmentUrl),
                    configuration.renewLicenseBeforeExpirationSec * 2L,
                )
                licenseProvider.fetchLicense(request)
            }
            // A fetched record is used only if isLicenseValidAt accepts it for the renew window.
            // Otherwise the source is created without a key set id.
            if (record != null && isLicenseValidAt(record, configuration.renewLicenseBeforeExpirationSec)) {
                record.licenseData
            } else {
                null
            }
        }
    }

    /**
     * The previous provider is always released. A new one is built only when license persistency
     * is enabled, otherwise licenseSession stays null.
     */
    fun setLicenseProvider(configuration: PlayerConfiguration) {
        licenseSession?.release()
        licenseSession = null
        if (configuration.isLicensePersistencyEnabled) {
            licenseSession = LicenseProviderBuilder().build(
                context,
                configuration,
                DrmLicenseCallback(
                    methodChannel,
                    { error: String -> StringBuilder().append("HorizonDrmCallback error: ").append(error) },
                    configuration.drmContentId,
                ),
                licenseStore,
                sessionManager,
                DispatcherProvider.create(),
            )
        }
    }

    // ── Headset ───────────────────────────────────────────────────────────────────

    fun registerHeadsetReceiver() {
        // Registers both the headset plug broadcast receiver and the audio device listener;
        // unregisterHeadsetReceiver undoes both and expects this call to have run first.
        val filter = IntentFilter().apply { addAction(Intent.ACTION_HEADSET_PLUG) }
        registerReceiverCompat(context, headsetPlugReceiver, filter)
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        headsetReceiver.register(audioManager)
    }

    fun unregisterHeadsetReceiver() {
        context.unregisterReceiver(headsetPlugReceiver)
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        headsetReceiver.unregister(audioManager)
    }

    // ── Renew/restore handlers ───────────────────────────────────────────────────

    private fun onLicenseLoaded(timeToExpireSec: Long) {
        // Renewal comes renewLicenseBeforeExpirationSec before expiry, or 300 when no config is
        // stored. Expiry 3600 with 300 schedules after 3300 s; expiry 200 gives -100 and nothing
        // is scheduled.
        val renewAfterTimeInSec = timeToExpireSec - (config?.renewLicenseBeforeExpirationSec ?: 300)
        StringBuilder().append("onLicenseLoaded for ").append(playerType)
            .append(" called with licenseDurationInSec: ").append(timeToExpireSec)
            .append(" shouldBeScheduledAfterSec: ").append(renewAfterTimeInSec)
        // Clearing first keeps at most one pending restart.
        clearRenewLicenseHandler()
        if (renewAfterTimeInSec > 0L) {
            scheduleRestart(renewAfterTimeInSec)
        }
    }

    fun scheduleRestart(delaySec: Long) {
        StringBuilder().append("schedule restart of playback after ").append(delaySec)
        // Posted on renewHandler so clearRenewLicenseHandler can cancel it.
        renewHandler.postDelayed({ restartPlaybackWhenLicenseCloseToExpire() }, secondsToMillis(delaySec))
    }

    /**
     * Fetches a new key set id and rebuilds the source from the last url and configuration
     * recorded by analytics. It then reports a state, sets the source without resetting position
     * and prepares it.
     */
    fun restartPlaybackWhenLicenseCloseToExpire() {
        StringBuilder().append("restartPlaybackWhenLicenseCloseToExpire called() state: ")
            .append(player?.playbackState).append(' ')
            .append(player?.playWhenReady).append(' ')
            .append(player?.isPlaying)
        scope.launch(Dispatchers.Main) {
            val p = player ?: return@launch
            // Only restart while playback is active and the player is ready.
            if (!p.isPlaying || p.playbackState != 3) return@launch
            val pc = playbackController ?: return@launch
            val url = analytics.lastUrl()
            // This uses the configuration stored by analytics, not the config field.
            val configuration = analytics.lastConfiguration()
            val keySetId = loadLicenseKeySetId(licenseSession, url, "", configuration)
            val mediaSource = pc.createMediaSource(url, configuration, keySetId, ::onLicenseLoaded)
            // A fresh StateDescriber describes state 2 as not playing, and that text goes to
            // stateSink before the source is replaced.
            val state = StateDescriber().describe(2, false)
            streamProvider.stateSink?.success(state)
            // resetPosition false keeps playback at its current position.
            p.setMediaSource(mediaSource, false)
            p.prepare()
        }
    }

    fun clearRenewLicenseHandler() {
        StringBuilder().append("clearRenewLicenseHandler called for ").append(playerType)
        // Only scheduleRestart posts to renewHandler, so this removes pending license restarts and
        // nothing else.
        renewHandler.removeCallbacksAndMessages(null)
    }
}
