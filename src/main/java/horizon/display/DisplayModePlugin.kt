/*
 * Serves the "horizon_display_mode" method channel, letting the Dart side list the display's
 * supported modes, read the active and preferred mode, and set a preferred mode id on the activity
 * window. Every call needs an attached activity, which the ActivityAware callbacks keep in a
 * field. A high refresh rate option switches the window to a mode near 50 Hz and records the mode
 * active before the switch in a companion field. Turning the option off writes that recorded mode
 * back as the preferred mode.
 */
package horizon.display

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.Display
import android.view.Window
import android.view.WindowManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import kotlin.math.abs

class DisplayModePlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    /**
     * Set when attached to an activity and cleared on detach; onMethodCall refuses every call
     * while it is null.
     */
    private var activity: Activity? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        val channel = MethodChannel(flutterPluginBinding.binaryMessenger, "horizon_display_mode")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    /**
     * Config changes reuse the normal detach and attach path, so the field is null between the two
     * callbacks.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        // Copied to a local so the rest of the call works with one non-null activity.
        val activityInstance = activity
        if (activityInstance == null) {
            result.error("noActivity", "Activity not attached to plugin. App is probably in background.", null)
            return
        }

        when (call.method) {
            "setPreferredMode" -> handleSetPreferredMode(call, result, activityInstance)
            "getActiveMode" -> getActiveMode(result, activityInstance)
            "getPreferredMode" -> getPreferredMode(result, activityInstance)
            "getSupportedModes" -> sendSupportedModes(result, activityInstance)
            "onOptionSelected" -> handleOptionSelected(call, result, activityInstance)
            else -> result.notImplemented()
        }
    }

    private fun sendSupportedModes(result: Result, activityInstance: Activity) {
        val modes = activityInstance.getSupportedModeList().map { it.toMap() }
        result.success(modes)
    }

    private fun handleOptionSelected(call: MethodCall, result: Result, activityInstance: Activity) {
        // A missing flag counts as false, which restores the saved mode instead of raising the
        // refresh rate.
        val enabled = call.argument<Boolean>("enabled") ?: false
        setHighRefreshRate(activityInstance, enabled)
        result.success(null)
    }

    private fun handleSetPreferredMode(call: MethodCall, result: Result, activityInstance: Activity) {
        // A missing id falls back to 0 from defaultArgs; on Android a preferred mode id of 0 means
        // no preference.
        val id = call.argument<Int>("id") ?: defaultArgs["id"] as Int
        val window = activityInstance.window
        val layoutParams = window.attributes
        layoutParams.preferredDisplayModeId = id
        // Reassigning the attributes is what makes the window apply the changed mode id.
        window.attributes = layoutParams
        result.success(null)
    }

    private fun getActiveMode(result: Result, activityInstance: Activity) {
        // The display can be null, for example on API 30+ when the activity has no display; that
        // case returns a "noDisplay" error.
        val displayMode = activityInstance.getActivityDisplay()?.mode
        if (displayMode != null) {
            result.success(displayMode.toMap())
        } else {
            result.error("noDisplay", "Display not found", null)
        }
    }

    private fun getPreferredMode(result: Result, activityInstance: Activity) {
        val preferredMode = activityInstance.window.attributes.preferredDisplayModeId
        // When no supported mode has the preferred id, such as id 0, the reply is defaultArgs with
        // all values zero.
        val displayMode = activityInstance.getSupportedModeList().find { it.modeId == preferredMode }

        result.success(
            if (displayMode != null)
                displayMode.toMap()
            else defaultArgs
        )
    }

    private fun Display.Mode.toMap(): Map<String, Any> {
        return mapOf<String, Any>(
            "id" to modeId,
            "width" to physicalWidth,
            "height" to physicalHeight,
            "refreshRate" to refreshRate
        )
    }

    /**
     * Restores the mode recorded by selectMatchingMode; the activity's window is used, and the
     * method returns early if it is null.
     */
    fun applyPreferredMode(activity: Activity) {
        val window = activity.window ?: return
        setWindowPreferredMode(window)
    }

    fun setWindowPreferredMode(window: Window) {
        val layoutParams = window.attributes
        // With no recorded mode the attributes are written back unchanged.
        if (preferredMode != null)
            layoutParams.preferredDisplayModeId = preferredMode!!.modeId
        window.attributes = layoutParams
    }

    private fun setHighRefreshRate(activity: Activity , enable: Boolean) {
        // Enabling looks for display modes at 50 Hz, within the 0.05 tolerance of
        // isRefreshRateClose.
        val highRateEnabled = 50f
        if (enable) {
            val window = activity.window ?: return
            val windowManager = activity.windowManager
            selectMatchingMode(windowManager , window , highRateEnabled)
        } else {
            applyPreferredMode(activity)
        }
    }

    /**
     * For example, 49.97 vs 50 differs by 0.03 and matches, while 50.1 does not.
     */
    private fun isRefreshRateClose(a: Float, b: Float) = abs(a - b) < 0.05

    private fun selectMatchingMode(manager: WindowManager , window: Window , refreshRate: Float) {
        // Uses the window manager's default display, not getActivityDisplay.
        val modeList = manager.defaultDisplay.supportedModes.filter { mode ->
            isRefreshRateClose(mode.refreshRate, refreshRate)
        }
        if (modeList.isEmpty()) return

        val layoutParams = window.attributes

        // Prefer a mode with the current resolution, then one 1920 wide, then the widest one
        val currentMode = manager.defaultDisplay.mode
        // Example: current 3840x2160 at 60 Hz with 50 Hz modes 1920x1080 and 3840x2160 picks
        // 3840x2160; if the current size has no 50 Hz mode, 1920x1080 wins.
        val mode = modeList.firstOrNull {
            it.physicalHeight == currentMode.physicalHeight
                    && it.physicalWidth == currentMode.physicalWidth
        } ?: modeList.firstOrNull {
            it.physicalWidth == 1920
        } ?: modeList.maxByOrNull { it.physicalWidth } ?: return
        // The current mode is recorded only when switching, so enabling again while already on the
        // chosen mode keeps the earlier recorded mode.
        if (currentMode.modeId != mode.modeId)
            preferredMode = currentMode

        layoutParams.preferredDisplayModeId = mode.modeId
        window.attributes = layoutParams
    }

    private fun Activity.getActivityDisplay(): Display? {
        // Activity.display exists from API 30; older versions fall back to the window manager's
        // default display.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            display
        } else {
            val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.defaultDisplay
        }
    }

    private fun Activity.getSupportedModeList(): List<Display.Mode> {
        val display = getActivityDisplay() ?: return emptyList()
        // Yields an empty list when there is no display or no mode array, so lookups simply find
        // nothing.
        return display.supportedModes?.toList() ?: emptyList()
    }

    companion object {
        /**
         * Serves both as the fallback id for setPreferredMode and as the all-zero reply from
         * getPreferredMode.
         */
        private val defaultArgs = mapOf("id" to 0, "width" to 0, "height" to 0, "refreshRate" to 0.0)

        // Mode that was active before switching, restored when the high refresh rate is turned off
        private var preferredMode: Display.Mode? = null
    }
}
