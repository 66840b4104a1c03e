/*
 * Bridges Flutter method channels to two playback controllers, a main one and an advertisement
 * one, each wrapped in a PlayerPlugin2 provider. onAttachedToEngine builds both providers,
 * registers the "AndroidPlayer" and "AndroidAdPlayer" view factories, and routes each provider's
 * channel calls into handleCall tagged with its PlayerType. handleCall dispatches on the method
 * name, turns arguments into values through PlayerConfigParser, and replies through the result.
 * The playerType field records which player owns playback, and "play" from the other type hands
 * ownership over. onAttachedToEngine must run before any other member, because the lateinit fields
 * are set there.
 */
package app.player2

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PowerManager
import android.view.View
import app.player.PlayerViewFactory
import app.player.debug.ActivityLifecycleTracker
import app.player.debug.PlayerConfigParser
import app.viper.core.LabelStore
import device.DeviceUtils
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class PlayerPlugin : FlutterPlugin {
    init {
        val device =
            "HorizonPlayerPlugin device manufacturer: " + android.os.Build.MANUFACTURER + " device: " + android.os.Build.DEVICE + " model: " + android.os.Build.MODEL
    }

    /**
     * Created on attach and cancelled on detach; only cleanPersistentLicenses launches work in it.
     */
    lateinit var coroutineScope: CoroutineScope
    /**
     * Set in onAttachedToEngine; reading it before attach throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mainPlayerProvider: PlayerPlugin2
    /**
     * Created only while null at attach time and not cleared on detach, so a second attach reuses
     * the existing ad provider instead of building a new one.
     */
    var adPlayerProvider: PlayerPlugin2? = null

    /**
     * Built on attach with the TV flag from DeviceUtils; every parse helper below delegates to it.
     */
    private lateinit var argumentsParser: PlayerConfigParser
    /**
     * One tracker instance is shared by both view factories.
     */
    private val eventHandler = ActivityLifecycleTracker()

    /**
     * Stays null when the system service cannot be cast, in which case isScreenOn reports true.
     */
    private var powerManager: PowerManager? = null

    // The player type that currently owns playback
    private var playerType: PlayerType = PlayerType.MAIN

    /**
     * Ownership is reset only when the main player stops; stopping the ad player while it owns
     * playback leaves playerType as ADVERTISEMENT, so the next main "play" still suspends the ad
     * player first.
     */
    private fun stopPlayer(
        player: HorizonPlaybackController,
        playerType: PlayerType,
    ) {
        player.destroyPlayer()
        if (playerType == PlayerType.MAIN) this.playerType = PlayerType.MAIN
    }

    fun parseSource(obj: Any?) = argumentsParser.parseConfig(obj)

    /**
     * Returns the parser's license data, which load passes as the license.
     */
    fun parseUrl(obj: Any?) = argumentsParser.getLicenseData(obj)

    /**
     * Returns the parser's URL, which load passes as the url.
     */
    fun parseLicenseUrl(obj: Any?) = argumentsParser.getUrl(obj)

    /**
     * The non-null assertion throws if the main player has no view yet.
     */
    fun getView(): View = mainPlayerProvider.getPlayer().getPlayerView()!!

    /**
     * Result of parseDuration, used by setPosition as the seek target.
     */
    fun parsePosition(obj: Any?) = argumentsParser.parseDuration(obj)

    /**
     * Result of the parser's parsePosition, used by load as the start position.
     */
    fun parseOptionalLong(obj: Any?) = argumentsParser.parsePosition(obj)

    fun parseTrack(obj: Any?) = argumentsParser.parseTrack(obj)

    fun parseDouble(obj: Any?) = argumentsParser.parseDouble(obj)

    /**
     * Result of shouldApplyKey, passed to setupConfiguration as isInitializing.
     */
    fun parseBoolean(obj: Any?) = argumentsParser.shouldApplyKey(obj)

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        coroutineScope = MainScope()
        mainPlayerProvider = PlayerPlugin2(PlayerType.MAIN)
        mainPlayerProvider.onAttachedToEngine(binding) { call, result -> handleCall(call, result, PlayerType.MAIN) }
        val applicationContext: Context = binding.applicationContext
        powerManager = applicationContext.getSystemService(Context.POWER_SERVICE) as? PowerManager
        val isTv = DeviceUtils.isTv(applicationContext)
        argumentsParser = PlayerConfigParser(isTv)
        // The parser is set up before the view factory is registered, so channel calls that arrive
        // after registration can parse their arguments.
        val player: HorizonPlaybackController = mainPlayerProvider.getPlayer()
        binding.platformViewRegistry.registerViewFactory(
            "AndroidPlayer",
            PlayerViewFactory(player, eventHandler)
        )

        if (adPlayerProvider == null) {
            val pluginAd = PlayerPlugin2(PlayerType.ADVERTISEMENT)
            pluginAd.onAttachedToEngine(binding) { call, result -> handleCall(call, result, PlayerType.ADVERTISEMENT) }
            val playerAd: HorizonPlaybackController = pluginAd.getPlayer()
            binding.platformViewRegistry.registerViewFactory(
                "AndroidAdPlayer",
                PlayerViewFactory(playerAd, eventHandler)
            )
            adPlayerProvider = pluginAd
        }
    }

    /**
     * Cancelling the scope first means a pending cleanPersistentLicenses coroutine may never
     * reply.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        coroutineScope.cancel()
        mainPlayerProvider.onDetachedFromEngine(binding)
        adPlayerProvider?.onDetachedFromEngine(binding)
    }

    /**
     * Collects each provider's duration listener, main first and the ad one second only when an ad
     * provider exists and returns a listener; entries may still be null.
     */
    fun getVolumeListeners(): List<((Double) -> Unit)?> {
        val adDurationListener = adPlayerProvider?.getDurationListener()
        return if (adDurationListener != null) {
            listOf(mainPlayerProvider.getDurationListener(), adDurationListener)
        } else {
            listOf(mainPlayerProvider.getDurationListener())
        }
    }

    private fun handleCall(
        call: MethodCall,
        result: MethodChannel.Result,
        playerType: PlayerType,
    ) {
        val message =
            "HorizonPlayerPlugin handle called with: call = ${call.method} playerType = $playerType"
        // With no ad provider, an ADVERTISEMENT call returns without replying to the result.
        val pluginProvider = getPlayerProvider(playerType) ?: return
        val player = pluginProvider.getPlayer()
        val playerState = pluginProvider.getPlayerState()
        when (call.method) {
            "load" -> {
                // isAudioShared is false only for the ad player.
                player.load2(
                    url = parseLicenseUrl(call.arguments),
                    startPosition = parseOptionalLong(call.arguments),
                    license = parseUrl(call.arguments),
                    isAudioShared = playerType != PlayerType.ADVERTISEMENT,
                )
                result.success(true)
                return
            }

            "setConfiguration" -> {
                player.setupConfiguration(
                    parseSource(call.arguments),
                    isInitializing = parseBoolean(call.arguments)
                )
                result.success(null)
                return
            }

            "setPosition" -> {
                // The seek channel is signalled before the seek is started.
                playerState.seekChannel()?.success(true)
                player.seekTo(parsePosition(call.arguments))
                result.success(null)
                return
            }

            "getPlatformVersion" -> {
                result.success("Android " + Build.VERSION.RELEASE)
                return
            }

            "getPlayerVersion" -> {
                result.success("1.2.0")
                return
            }

            "deviceModel" -> {
                val deviceModel: Map<String, String?> = mapOf(
                    "manufacturer" to android.os.Build.MANUFACTURER,
                    "device" to android.os.Build.DEVICE,
                    "model" to android.os.Build.MODEL
                )
                result.success(deviceModel)
                return
            }

            "isScreenOn" -> {
                // Falls back to true when no PowerManager was obtained.
                val isScreenOn = powerManager?.isInteractive ?: true
                result.success(isScreenOn)
                return
            }

            "stop" -> {
                stopPlayer(player, playerType)
                result.success(null)
                return
            }

            "cleanPersistentLicenses" -> {
                // handleCall returns right away; the reply is sent from the coroutine once
                // initializeLicenses finishes.
                coroutineScope.launch {
                    player.initializeLicenses()
                    result.success(null)
                }
                return
            }

            "play" -> {
                // Example: owner MAIN and the ad channel calls "play": the main player is
                // suspended, the ad player restored, owner becomes ADVERTISEMENT; a later main
                // "play" reverses this.
                if (playerType != this.playerType) {
                    val previousPlayerProvider = getPlayerProvider(this.playerType)
                    previousPlayerProvider?.getPlayer()?.suspendPlayer()
                    pluginProvider.getPlayer().restore()
                    this.playerType = playerType
                }
                player.playPlayer()
                result.success(null)
                return
            }

            "pause" -> {
                player.prepareIfIdle()
                result.success(null)
                return
            }

            "setVolume" -> {
                // A value that does not parse skips both the volume change and the channel event,
                // but the call still succeeds.
                parseDouble(call.arguments)?.let { value ->
                    player.setVolume(value)
                    playerState.volumeChannel()?.success(value)
                }
                result.success(null)
                return
            }

            "requestPictureInPictureMode" -> {
                // setPackage limits the broadcast to receivers in this app's own package.
                val startIntent = Intent("com.melvato.horizonx.pip.start").apply {
                    setPackage(player.context.packageName)
                }
                player.context.sendBroadcast(startIntent)
                // The reported state is "Active" when the picture-in-picture app op is allowed,
                // otherwise "ActiveFullscreen".
                if (isPictureInPictureSupported(player.context)) {
                    playerState.pipStateChannel()?.success("Active")
                } else {
                    playerState.pipStateChannel()?.success("ActiveFullscreen")
                }
                // The result is true in both branches; "Started" is sent only when a pip channel
                // exists.
                playerState.pipChannel()?.let {
                    it.success("Started")
                    result.success(true)
                } ?: kotlin.run {
                    result.success(true)
                }
                return
            }

            "reinitializePictureInPictureMode" -> {
                val reinitializeIntent =
                    Intent("com.melvato.horizonx.pip.reinitialize").apply {
                        setPackage(player.context.packageName)
                    }
                player.context.sendBroadcast(reinitializeIntent)
                playerState.pipStateChannel()?.success("Active")
                result.success(true)
                return
            }

            "exitPictureInPicture" -> {
                // The close broadcast and "Inactive" state are sent only while the audio device is
                // active; otherwise the pip channel just gets an empty string.
                if (player.isAudioDeviceActive) {
                    val closeIntent = Intent("com.melvato.horizonx.pip.close").apply {
                        setPackage(player.context.packageName)
                    }
                    player.context.sendBroadcast(closeIntent)
                    pluginProvider.sendPipState("Inactive")
                    playerState.pipChannel()?.let {
                        it.success("Closed")
                        result.success(true)
                    } ?: kotlin.run {
                        result.success(true)
                    }
                } else {
                    playerState.pipChannel()?.success("")
                    result.success(true)
                }
                return
            }

            "selectTextTrack" -> {
                // An unparseable track is ignored and the call still succeeds.
                parseTrack(call.arguments)?.let(player::selectTextTrack)
                result.success(null)
                return
            }

            "selectAudioTrack" -> {
                parseTrack(call.arguments)?.let(player::selectAudioTrack)
                result.success(null)
                return
            }

            "userAgent" -> {
                // A non-String argument stores an empty label.
                LabelStore.INSTANCE.setLabel(call.arguments as? String ?: "")
                result.success(null)
                return
            }
        }
        // Reached only by method names not matched above.
        result.notImplemented()
    }

    private fun isPictureInPictureSupported(
        context: Context
    ): Boolean {
        // A null AppOpsManager makes either comparison null == MODE_ALLOWED, which is false.
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager?
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From Q on the unsafeCheckOpNoThrow variant is used; O through P use
                    // checkOpNoThrow, and below O the result is false without checking.
                    appOps?.unsafeCheckOpNoThrow(
                        AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                        android.os.Process.myUid(),
                        context.packageName
                    ) == AppOpsManager.MODE_ALLOWED
                } else {
                    appOps?.checkOpNoThrow(
                        AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                        android.os.Process.myUid(),
                        context.packageName
                    ) == AppOpsManager.MODE_ALLOWED
                }
    }

    /**
     * The ADVERTISEMENT branch can yield null before the ad provider is created.
     */
    private fun getPlayerProvider(playerType: PlayerType): PlayerPlugin2? =
        when (playerType) {
            PlayerType.MAIN -> mainPlayerProvider
            PlayerType.ADVERTISEMENT -> adPlayerProvider
        }

    /**
     * The same holder is handed to both providers, the ad one only when present.
     */
    fun addListener(listener: PlayerViewHolder) {
        mainPlayerProvider.setSurface(listener)
        adPlayerProvider?.setSurface(listener)
    }

    fun setMuted(value: Boolean) {
        // Only the main provider receives the connection state.
        mainPlayerProvider.sendConnectionState(value)
    }
}
