/*
 * Reports to Flutter whether touch exploration is effectively on, as a stream on an event channel
 * named after the plugin's channel name plus "/stream". When Dart starts listening, the current
 * value is sent at once and a listener is registered with the system AccessibilityManager.
 * Cancelling drops the sink and unregisters that same listener. The method-channel side has no
 * handlers.
 */
package app.accessibility

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.view.accessibility.AccessibilityManager
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel

class AccessibilityPlugin(private val context: Context) : MethodChannelPlugin() {
    private val channelName: String = "com.melvato.plugins/accessibilityInformer"
    private var eventSink: EventChannel.EventSink? = null
    private var eventChannel: EventChannel? = null

    /**
     * Looked up on first use, so the system service is fetched only when the stream or the state
     * check first needs it.
     */
    private val accessibilityManagerHolder by lazy { context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager }

    /**
     * An empty map, so no method calls are handled by this plugin.
     */
    @get:JvmName("newMethodHandlers")
    private val methodHandlers: Map<String, (Any?) -> Any?>
        get() = mapOf()

    /**
     * Lazy so that add and remove get the same instance; the callback ignores its argument and
     * recomputes the full state, so enabled services are also taken into account.
     */
    private val touchListenerHolder: AccessibilityManager.TouchExplorationStateChangeListener by lazy {
        AccessibilityManager.TouchExplorationStateChangeListener { eventSink?.success(isTouchExplorationActive()) }
    }

    override fun getChannelName(): String {
        return channelName
    }

    override fun getMethodHandlers(): Map<String, (Any?) -> Any?> {
        return methodHandlers
    }

    override fun attach(messenger: BinaryMessenger) {
        super.attach(messenger)
        EventChannel(messenger, "${getChannelName()}/stream").setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                eventSink = events
                eventSink?.success(isTouchExplorationActive())
                getAccessibilityManager().addTouchExplorationStateChangeListener(getTouchExplorationListener())
            }

            override fun onCancel(arguments: Any?) {
                eventSink = null
                getAccessibilityManager().removeTouchExplorationStateChangeListener(getTouchExplorationListener())
            }
        })
    }

    fun getAccessibilityManager() = accessibilityManagerHolder

    fun getTouchExplorationListener() = touchListenerHolder

    fun isTouchExplorationActive(): Boolean {
        with(getAccessibilityManager()) {
            val enabledServices = getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)
            // Needs all three, e.g. touch exploration enabled with an empty service list yields
            // false.
            return isEnabled && isTouchExplorationEnabled && enabledServices.isNotEmpty()
        }
    }
}
