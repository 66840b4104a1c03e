package adtracking

import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.FrameLayout
import com.melvato.horizonx.horizon_ad_tracking.OmNativePluginException
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.net.URL
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import overlay.EmptyOverlayViewFactory

/**
 * Native plugin for ad tracking.
 * 
 * Integration with OM SDK is done here on native Android.
 * 
 * On various stages of player's lifecycle AdTrackingPlugin receives calls from dart side and keeps
 * one ad session per player instance.
 * 
 */
class AdTrackingPlugin() : FlutterPlugin,
    MethodChannel.MethodCallHandler {
    
    /** Provides handle to player's platform view*/
    private var viewProvider: (() -> View?)? = null
    
    /** Store binding to propagate to Dart side for platform view.*/
    private var binding: FlutterPluginBinding? = null
    
    /** Tracks instances by their id.**/
    private val instances: MutableMap<String, InstanceState> = mutableMapOf()
    
    /** Tracks verification partner: lazy initialized**/
    private lateinit var partner: vi.j_2
    /** Communicates with Dart Side.**/
    private lateinit var channel: MethodChannel
    
    /** Listens to hierarchy changes of the player's container.
     * On each change we update the created ad-sessions.
     */
    private val hierarchyListener by lazy { HierarchyListener() }

    /**
     * Creates an AdSession instance.
     *
     * @param call object containing data from player.
     * @return A created AdSession instance.
     */
    private fun createAdSession(call: MethodCall): vi.b_2 {
        val verificationScriptResources = listOf(
            vi.l_2.a(
                call.require("vendorId"),
                call.require<String>("jsResourceUri").let { URL(it) },
                call.require("verificationParams"),
            )
        )

        val adSessionContext = vi.d_2.a(partner, call.require("omidJsServiceContent"), verificationScriptResources, null, "")

        val adSessionConfiguration = vi.c_2.a(
            vi.f_2.VIDEO,
            vi.h_2.BEGIN_TO_RENDER,
            vi.i_2.NATIVE,
            vi.i_2.NATIVE,
            false)
        return vi.b_2.b(adSessionConfiguration, adSessionContext)
    }

    /**
     * Spawns new instance state: ad-session, media-events publisher and ad-events publisher.
     * 
     * @param instanceId Dart Side ID.
     * @param call player setup information.
     */
    private fun createInstanceState(instanceId: String, call: MethodCall): InstanceState {
        val adSession = createAdSession(call)
        val adEvents = vi.a_2.a(adSession);
        val mediaEvents = wi.b_2.g(adSession);
        return InstanceState(instanceId, adSession, adEvents, mediaEvents)
    }

    /** 
     * Returns parent of the parent of the view responsible for player operation.
     */
    private val playerContainerParent: ViewParent?
        get() = getPlayerViewInternal()?.parent?.parent
        
    /** Returns view responsible for player operation, if a provider is set. */
    private fun getPlayerViewInternal(): View? {
        return viewProvider?.invoke()
    }

    /**
     * Looks up instance state by id of the player. (comes from Dart side as 'call' data.)
     * 
     * @param call Dart Side data, holds id of the instance in question.
     * @return InstanceState we looked for.
     * @throws OmNativePluginException if id in 'call' data is unknown.
     */
    private fun findInstance(call: MethodCall): InstanceState {
        val instanceId = call.instanceId()
        val state = instances[instanceId]
        if (state != null) {
            return state
        } else {
            throw OmNativePluginException("Unknown OM plugin instance : $instanceId")
        }
    }

    /**
     * Releases instance state and stops the instance tracking process.
     * 
     * @param call data from Dart Side: represents data about the player instance.
     * @param result to communicate shutdown result to Dart Side.
     */
    private suspend fun shutdown(call: MethodCall, result: MethodChannel.Result) {
        safeRun(result) {
            val instance = findInstance(call)
            // The entry is removed only after c() returns, so a failing c() leaves the instance in
            // the map.
            instance.adSession.c()
            instances.remove(instance.instanceId)

            result.success(null)
        }
    }

    /**
     * Sends the ad position through the instance's ad events.
     * 
     * @param instance for which to record the event.
     * @param args ad position from Dart Side.
     */
    private fun startMediaEvent(
        instance: InstanceState,
        args: String
    ) {
        val position: wi.d_2 = args.toPosition()
        instance.adEvents.c(wi.e_2.b(true, position));
    }

    /** Finalizes preparing of the ad-session for tracking. */
    private fun finishAdSession(instance: InstanceState) {
        instance.adSession.e()
    }

    /** Registers the player view with the instance's ad-session. */
    private fun attachToView(instance: InstanceState) {
        instance.adSession.d(getPlayerViewInternal())
    }

    /**
     * Updates view state so that instance can track overlay operations.
     * 
     * The child of the container that holds only the player view is the anchor. Every later child
     * that is an overlay container, or the overlay view right after the anchor, is registered
     * with the instance's ad-session as video controls.
     */
    private fun updateInstanceView(instance: InstanceState) {
        val platformView = getPlayerViewInternal()
        // Container holding the player view and the overlays above it.
        val hierarchy: FrameLayout = platformView?.parent?.parent as? io.flutter.embedding.android.FlutterView
            ?: return

        val childCount = hierarchy.childCount
        var bottomFrameIndex: Int? = null
        // The anchor is recorded only after its own check, so the anchor is never registered, only
        // children after it. Example: with the anchor at index 2, index 3 is registered if it is
        // a FlutterImageView or a FlutterMutatorView, while index 4 is registered only if it is a
        // FlutterMutatorView.
        for (i in 0 until childCount) {
            val child = hierarchy.getChildAt(i)
            val mustHoldControlsInside = (bottomFrameIndex != null && i > bottomFrameIndex)
            val createdByTheStream = child is io.flutter.embedding.android.FlutterImageView
                    && bottomFrameIndex?.let { i == it + 1 } ?: false
            if (mustHoldControlsInside && (createdByTheStream || child is io.flutter.embedding.engine.mutatorsstack.FlutterMutatorView)) {
                instance.adSession.a(child, vi.g_2.VIDEO_CONTROLS, null)
            }

            if (child is io.flutter.embedding.engine.mutatorsstack.FlutterMutatorView
                && child.childCount == 1
                && child.getChildAt(0) == platformView) {
                // If several children match, the last one becomes the anchor for the children
                // after it.
                bottomFrameIndex = i
            }
        }
    }

    /**
     * Sets the provider of the player view.
     * 
     * @param provider keeper of the view.
     */
    fun setViewProvider(provider: (() -> View?)?) {
        viewProvider = provider
    }

    private suspend fun safeRun(result: MethodChannel.Result, handler: suspend () -> Unit) {
        // Any Exception from the handler is sent to Dart as OM_ERROR with its message, which may
        // be null. Handlers call success only as their last step, so a failure reports only the
        // error.
        try {
            handler()
        } catch (e: Exception) {
            io.flutter.Log.d("OmNativePlugin", "::safeRun error: ${e.message}")
            result.error("OM_ERROR", e.message, null)
        }
    }

    /**
     * Handles Dart Side event that says: start tracking the native player with given id.
     * 
     * @param call Dart Side data that has player setup information and its unique id.
     * @param result used to send response to Dart Side.
     */
    private suspend fun startup(call: MethodCall, result: MethodChannel.Result) {
        safeRun(result) {
            // Attached on every startup, so a container that appeared since the last call is also
            // watched. Setting the listener replaces any earlier one on that container.
            attachHierarchyListener()
            
            val instanceId = call.instanceId()
            // Checked before any partner or session is created, so a duplicate id fails without
            // side effects.
            verifyInstanceFree(instanceId)

            // Only the first successful startup sets the partner; partner values in later calls
            // are ignored.
            ensurePartner(call)

            // The instance is stored only after every step in the block succeeds; if one throws,
            // the id stays free.
            instances[instanceId] = createInstanceState(instanceId, call).also {
                // The player view and the overlay views are registered before e() is called on the
                // session.
                attachToView(it)
                updateInstanceView(it)

                finishAdSession(it)
                startMediaEvent(it, call.require<String>("adPosition"))
            }
            result.success(null)
        }
    }
    
    /** Connects the hierarchy listener to the player's container. */
    private fun attachHierarchyListener() {
        when (val parent = playerContainerParent) {
            is io.flutter.embedding.android.FlutterView -> parent.setOnHierarchyChangeListener(hierarchyListener)
        }
    }
    
    private suspend fun trackEvent(call: MethodCall, result: MethodChannel.Result) {
        safeRun(result) {
            EventTracker.track(findInstance(call), call)
            result.success(null)
        }
    }
    
    private fun detachHierarchyListener() {
        when (val parent = playerContainerParent) {
            is io.flutter.embedding.android.FlutterView -> parent.setOnHierarchyChangeListener(null)
        }
    }
    
    private suspend fun updatePlayerView(result: MethodChannel.Result) {
        safeRun(result) {
            // Re-attaches in case the player view now sits in a different container.
            attachHierarchyListener()
            
            val playerView = getPlayerViewInternal()
            // Every instance gets the current view, which may be null when no provider is set.
            instances.forEach { (_, instance) -> instance.adSession.d(playerView); }
            result.success(null)
        }
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        binding = flutterPluginBinding
        binding?.platformViewRegistry?.registerViewFactory("EmptyOverlayView", EmptyOverlayViewFactory())

        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "horizon_ad_tracking")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        detachHierarchyListener()
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        io.flutter.Log.d("OmNativePlugin", "onMethodCall => ${call.method}")

        // Activates the OM SDK on first use.
        if (!ti.a_2.b()) {
            // Receives null when the plugin is not attached to an engine.
            ti.a_2.a(binding?.applicationContext)
        }

        // Checked again because activation may fail; in that case no handler is launched.
        if (!ti.a_2.b()) {
            result.error("OM_ERROR", "Error activating OM SDK", null)
            return
        }

        // Dispatches to the main thread, which the view lookups and listener changes need. Each
        // call launches in a new scope.
        MainScope().launch {
            when (call.method) {
                "om_startup" -> {
                    startup(call, result)
                }
                "om_update_player_view" -> {
                    updatePlayerView(result)
                }
                "om_shutdown" -> {
                    shutdown(call, result)
                }
                "om_track_event" -> {
                    trackEvent(call, result)
                }
                else -> {
                    result.notImplemented()
                }
            }
        }
    }

    private fun ensurePartner(call: MethodCall) {
        // The partner is created once and is then shared by all later sessions.
        if (!::partner.isInitialized) {
            val partnerName = call.require<String>("partnerName")
            val partnerVersion = call.require<String>("partnerSdkOrAppVersion")
            partner = vi.j_2.a(partnerName, partnerVersion)
        }
    }

    /**
     * Never returns a state: it returns null when the id is free and throws when the id is taken.
     */
    private fun verifyInstanceFree(instanceId: String): InstanceState? {
        if (instances[instanceId] == null) {
            return null
        } else {
            throw OmNativePluginException("OM plugin instance already in use: $instanceId")
        }
    }

    /**
     * Tracks state of ad-container and ad-playback.
     * 
     */
    data class InstanceState(
        val instanceId: String,
        val adSession: vi.b_2,
        val adEvents: vi.a_2,
        val mediaEvents: wi.b_2
    )
    
    /** Listens to ad-container view children events.*/
    private inner class HierarchyListener()
        : ViewGroup.OnHierarchyChangeListener {

        private fun refreshInstances() {
            // Rescans all instances on any change in the container, since adding or removing a
            // child can move the anchor or the overlays after it.
            instances.forEach { (_, v) -> updateInstanceView(v); }
        }

        /**
         * Called when a new child is added to a parent view.
         *
         * @param parent The view in which a child was added.
         * @param child The child that was added.
         */
        override fun onChildViewAdded(parent: View?, child: View?) {
            refreshInstances()
        }

        /**
         * Callback when a child is removed from a parent view.
         *
         * @param parent The view from which the child was removed.
         * @param child The child that was removed.
         */
        override fun onChildViewRemoved(parent: View?, child: View?) {
            refreshInstances()
        }
    }
}
