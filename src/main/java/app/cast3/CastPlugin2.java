/*
 * Flutter plugin entry point that owns one lazily built ChromecastPlugin and forwards lifecycle
 * events and method calls to it. Attaching to the engine opens the horizon_chromecast method
 * channel, routes its calls to this object, then lets the controller build its sender and event
 * channels. Detaching from the engine only drops the channel's handler. Activity attach and detach
 * register and unregister the controller's session callbacks, while the configuration-change
 * detach and reattach hooks do nothing, so those callbacks stay registered across a configuration
 * change.
 */
package app.cast3;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.json.JSONException;

public final class CastPlugin2 implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {

    // Created on first use
    public final Lazy<ChromecastPlugin> controllerLazy = LazyKt.lazy(ControllerFactory.instance);
    public MethodChannel methodChannel;

    /**
     * The first call builds the controller through ControllerFactory; every later call returns
     * that same instance.
     */
    public final ChromecastPlugin getController() {
        return controllerLazy.getValue();
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        getController().onActivityAttached();
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        MethodChannel methodChannel = new MethodChannel(
                binding.getBinaryMessenger(),
                "horizon_chromecast"
        );
        methodChannel.setMethodCallHandler(this);
        this.methodChannel = methodChannel;
        getController().onEngineAttached(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        getController().onActivityDetached();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // NOOP
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        MethodChannel channel = this.methodChannel;
        if (channel != null) {
            channel.setMethodCallHandler(null);
        }
        this.methodChannel = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        try {
            getController().handleMethodCall(call, result);
        } catch (JSONException e) {
            // MethodCallHandler cannot declare checked exceptions
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        // NOOP
    }

    /**
     * One shared factory instance feeds the lazy; each invoke builds a new ChromecastPlugin, but
     * the lazy calls it at most once.
     */
    public static final class ControllerFactory extends Lambda<ChromecastPlugin> implements Function0<ChromecastPlugin> {
        public static final ControllerFactory instance;

        static {
            instance = new ControllerFactory();
        }

        public ControllerFactory() {
            super(0);
        }

        @Override
        public final ChromecastPlugin invoke() {
            return new ChromecastPlugin();
        }
    }
}
