/*
 * Exposes a Flutter method channel through which the Dart side requests migration data. Attaching
 * to the engine registers this handler and builds a SessionDataResolver from the application
 * context, and detaching unregisters the handler. Each call gets exactly one reply: the resolved
 * data or a not-implemented reply.
 */
package horizon.migration

import android.app.Application
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import session.SessionDataResolver

class HorizonPlatformMigrationPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var channel: MethodChannel
    private lateinit var sessionDataResolver: SessionDataResolver

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel =
            MethodChannel(flutterPluginBinding.binaryMessenger, "com.melvato.plugins/horizon_platform_migration")
        channel.setMethodCallHandler(this)
        // The cast requires the binding's application context to be an Application.
        sessionDataResolver = SessionDataResolver(flutterPluginBinding.applicationContext as Application)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // The message is built but not written anywhere.
        "onMethodCall: called with method: [${call.method}] and args: $[${call.arguments}] "

        when (call.method) {
            "getMigrationData" -> {
                val data = sessionDataResolver.resolve()
                // An empty resolved value is sent as null, so the Dart side receives null rather
                // than an empty value.
                result.success(data.ifEmpty { null })
            }
            else -> {
                // Any other method name gets a not-implemented reply, which surfaces on the Dart
                // side as a MissingPluginException instead of leaving the call unanswered.
                result.notImplemented()
            }
        }
    }
}
