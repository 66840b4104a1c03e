/*
 * Bridges Flutter to a ViperEngine: the "horizon_viper" method channel drives setToken, start,
 * stop and setConfiguration, while two event channels stream engine output back. On attach the
 * engine is built with callbacks that push integers to the error sink and strings to the cache
 * sink. Those sinks live in EventSinks; each is set when Dart listens and cleared on cancel. The
 * same engine backs every "AndroidViperView" platform view. Detach removes the handlers, clears
 * the sinks, then stops and drops the engine. Method calls that arrive after that reach no engine
 * but still report success.
 */
package app.viper.flutter;

import android.content.Context;

import app.viper.ViperConfiguration;
import app.viper.ViperStartConfig;
import app.viper.engine.ViperEngine;
import app.viper.events.EventSinks;
import app.config2.ConfigParser;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import io.flutter.plugin.platform.PlatformViewRegistry;


import kotlin.jvm.internal.Intrinsics;
/**
 * A Flutter plugin that exposes native Android functionality for starting, stopping,
 * and interacting with "Viper" via MethodChannel and EventChannels.
 *
 * This class manages the lifecycle of a ViperEngine instance and
 * translates Flutter platform calls into corresponding native behavior.
 */
public final class ViperFlutterPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Turns raw channel arguments into a token, start config or configuration; a null result means
     * the arguments had the wrong shape.
     */
    public final ConfigParser parser = new ConfigParser();
    /**
     * Set in onAttachedToEngine; reading it in detach before any attach throws.
     */
    public MethodChannel channel;
    public EventChannel cacheChannel;
    public EventChannel errorChannel;
    /**
     * Null before attach and after detach; each method call checks it and then does nothing.
     */
    public ViperEngine viper;
    /**
     * Application context from the binding, cleared on detach.
     */
    public Context context;
    /**
     * Shared by the stream handlers and the engine callbacks; a sink is non-null only while Dart
     * listens.
     */
    public final EventSinks sinks = new EventSinks();

    /**
     * Stream handler that forwards listen and cancel events of an EventChannel to callbacks.
     */
    public static final class CallbackStreamHandler implements EventChannel.StreamHandler {
        /**
         * Called with the new sink whenever Dart starts listening; arguments sent from Dart are
         * ignored.
         */
        public final Function1<EventChannel.EventSink, Unit> onListen;
        public final Function0<Unit> onCancel;

        public CallbackStreamHandler(Function1<? super EventChannel.EventSink, Unit> onListen, Function0<Unit> onCancel) {
            Intrinsics.checkNotNullParameter(onListen, "onListen");
            Intrinsics.checkNotNullParameter(onCancel, "onCancel");
            this.onListen = (Function1<EventChannel.EventSink, Unit>) onListen;
            this.onCancel = onCancel;
        }

        @Override
        public void onListen(Object arguments, EventChannel.EventSink sink) {
            this.onListen.invoke(sink);
        }

        @Override
        public void onCancel(Object arguments) {
            this.onCancel.invoke();
        }
    }


    /**
     * Creates the cache and error event channels; each listener stores its sink in EventSinks on
     * listen and nulls it on cancel, so engine events that arrive with no listener are dropped.
     */
    public final void setupChannels(FlutterPlugin.FlutterPluginBinding binding) {
        EventChannel eventChannel;

        EventChannel.StreamHandler handler;
        {
            eventChannel = new EventChannel(binding.getBinaryMessenger(), "horizon_viper/cache");
            handler = new CallbackStreamHandler(new Function1<EventChannel.EventSink, Unit>() {

                public final void emit(EventChannel.EventSink sink) {
                    ViperFlutterPlugin.sinksOf(ViperFlutterPlugin.this).setCacheSink(sink);
                }

                @Override
                public Unit invoke(EventChannel.EventSink sink) {
                    emit(sink);
                    return Unit.INSTANCE;
                }
            }, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    ViperFlutterPlugin.sinksOf(ViperFlutterPlugin.this).setCacheSink(null);
                    return Unit.INSTANCE;
                }
            });
        }

        // Kept so detach can remove this channel's handler.
        eventChannel.setStreamHandler(handler);
        this.cacheChannel = eventChannel;
        {
            // Same pattern as the cache channel, targeting the error sink.
            eventChannel = new EventChannel(binding.getBinaryMessenger(), "horizon_viper/error");
            handler = new CallbackStreamHandler(new Function1<EventChannel.EventSink, Unit>() {

                public final void emit(EventChannel.EventSink sink) {
                    ViperFlutterPlugin.sinksOf(ViperFlutterPlugin.this).setErrorSink(sink);
                }

                @Override
                public Unit invoke(EventChannel.EventSink sink) {
                    emit(sink);
                    return Unit.INSTANCE;
                }
            }, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    ViperFlutterPlugin.sinksOf(ViperFlutterPlugin.this).setErrorSink(null);
                    return Unit.INSTANCE;
                }
            });
        }

        eventChannel.setStreamHandler(handler);
        this.errorChannel = eventChannel;
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        BinaryMessenger messenger = binding.getBinaryMessenger();
        // Registering this object as handler routes every method call to onMethodCall.
        this.channel  = new MethodChannel(messenger, "horizon_viper");
        this.channel.setMethodCallHandler(this);
        this.context = binding.getApplicationContext();
        // Channels are set up before the engine exists; sinks stay null until Dart listens, so
        // early engine output is discarded.
        this.setupChannels(binding);

        Context context = this.context;
        Intrinsics.checkNotNull(context);

        // Forwards each integer from the engine to the error stream; with no listener the value is
        // lost.
        Function1<Integer, Unit> numberCallback = new Function1<Integer, Unit>() {

            public final void emit(int result) {
                EventChannel.EventSink sink = ViperFlutterPlugin.sinksOf(ViperFlutterPlugin.this).getErrorSink();
                if (sink != null) {
                    sink.success(result);
                }
            }

            @Override
            public Unit invoke(Integer value) {
                emit(value.intValue());
                return Unit.INSTANCE;
            }
        };

        // The engine gets the application context, the integer callback and a string callback that
        // feeds the cache stream.
        this.viper = new ViperEngine(context, numberCallback, new Function1<String, Unit>() {

            public final void emit(String text) {
                Intrinsics.checkNotNullParameter(text, "it");
                EventChannel.EventSink sink = ViperFlutterPlugin.sinksOf(ViperFlutterPlugin.this).getCacheSink();
                if (sink != null) {
                    sink.success(text);
                }
            }

            @Override
            public Unit invoke(String text) {
                emit(text);
                return Unit.INSTANCE;
            }
        });
        PlatformViewRegistry registry = binding.getPlatformViewRegistry();
        ViperEngine viperClient = this.viper;
        Intrinsics.checkNotNull(viperClient);
        // The factory holds this one engine, so every platform view it creates shows the same
        // engine's view.
        registry.registerViewFactory("AndroidViperView", new ViperPlatformViewFactory(viperClient));
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        MethodChannel methodChannel = this.channel;
        if (methodChannel == null) {
            // Throws, so detaching a plugin that was never attached fails here.
            Intrinsics.throwUninitializedPropertyAccessException("channel");
            methodChannel = null;
        }

        // Detaching removes the handlers, clears the sinks, stops the engine and drops the context.
        methodChannel.setMethodCallHandler(null);
        // Event channels are cleared only if setup created them.
        if (this.cacheChannel != null) {
            this.cacheChannel.setStreamHandler(null);
        }
        if (this.errorChannel != null) {
            this.errorChannel.setStreamHandler(null);
        }
        // Clearing the sinks keeps any late engine callback from writing to a closed stream.
        this.sinks.setCacheSink(null);
        this.sinks.setErrorSink(null);
        if (this.viper != null) {
            this.viper.stop();
            this.viper = null;
        }
        this.context = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(result, "result");
        // Unknown or null method names fall through to notImplemented.
        String method = call.method;
        if (method != null) {
            switch (method) {
                case "setToken":
                    // Non-string arguments give null and the call still succeeds without touching
                    // the engine, whereas start and setConfiguration report an error.
                    String token = this.parser.asString(call.arguments);
                    if (token != null) {

                        if (viper == null) {
                            result.success(null);
                            return;
                        }

                        viper.setToken(token);
                        result.success(null);
                        return;
                    }

                    result.success(null);
                    return;
                case "start":
                    // Parsed before the engine check, so bad arguments are reported even when no
                    // engine exists.
                    ViperStartConfig config = this.parser.parseSessionConfig(call.arguments);
                    if (config != null) {

                        if (viper != null) {
                            viper.start(config);
                        }
                        result.success(null);
                        return;
                    }
                    // Reported as an error, so Dart sees a PlatformException with code
                    // invalidArguments.
                    result.error("invalidArguments", "start needs a map", null);
                    return;
                case "stop":
                    // stop succeeds whether or not an engine exists.
                    ViperEngine stopViper = this.viper;
                    if (stopViper != null) {
                        stopViper.stop();
                        result.success(null);
                        return;
                    }
                    result.success(null);
                    return;
                case "setConfiguration":
                    // Same flow as start: bad arguments give an error, and a missing engine gives
                    // a silent success.
                    ViperConfiguration configuration = this.parser.parseSettings(call.arguments);
                    if (configuration != null) {

                        if (viper != null) {
                            viper.setConfiguration(configuration);
                        }
                        result.success(null);
                        return;
                    }
                    result.error("invalidArguments", "setConfiguration needs a map", null);
                    return;
                default:
                    break;
            }

        }

        result.notImplemented();
    }

    /**
     * Static accessor the anonymous callbacks use to reach the sinks.
     */
    public static final EventSinks sinksOf(ViperFlutterPlugin plugin) {
        return plugin.sinks;
    }
}
