package adtracking

import com.melvato.horizonx.horizon_ad_tracking.OmNativePluginException
import io.flutter.plugin.common.MethodCall

/**
 * The argument under [key], which Dart must send; a missing argument fails the call.
 */
fun <T> MethodCall.require(key: String): T =
    argument<T>(key) ?: throw OmNativePluginException("Missing argument: $key")

/** The id of the player instance the call is about. */
fun MethodCall.instanceId(): String = require("instanceId")

/**
 * The ad position that Dart names ("preroll", "midroll", "postroll" or "standalone", any case).
 */
fun String.toPosition(): wi.d_2 =
    wi.d_2.values().firstOrNull { it.name.equals(this, ignoreCase = true) }
        ?: throw OmNativePluginException("Unknown ad position: $this")
