package app.viper.flutter;

import android.content.Context;

import app.viper.ViperConfiguration;
import app.viper.ViperStartConfig;
import app.viper.engine.ViperEngine;
import app.viper.events.EventSinks;
import app.viper.parsing.ArgumentParser;

import core.types.q_2;

import io.flutter.plugin.platform.PlatformViewRegistry;

import pt.d_2;
import pt.j_2;

import qu.k_2;

/**
 * A Flutter plugin that exposes native Android functionality for starting, stopping,
 * and interacting with "Viper" via MethodChannel and EventChannels.
 *
 * This class manages the lifecycle of a ViperEngine instance and
 * translates Flutter platform calls into corresponding native behavior.
 */
public final class ViperFlutterPlugin implements ht.a_2, j_2.c_2 {
    public final ArgumentParser parser = new ArgumentParser();
    public j_2 channel;
    public d_2 cacheChannel;
    public d_2 errorChannel;
    public ViperEngine viper;
    public Context context;
    public final EventSinks sinks = new EventSinks();

    /**
     * Stream handler that forwards listen and cancel events of an EventChannel to callbacks.
     */
    public static final class CallbackStreamHandler implements d_2.d_3 {
        public final pu.l_2<d_2.b_2, q_2> onListen;
        public final pu.a_2<q_2> onCancel;

        public CallbackStreamHandler(pu.l_2<? super d_2.b_2, q_2> onListen, pu.a_2<q_2> onCancel) {
            k_2.f(onListen, "onListen");
            k_2.f(onCancel, "onCancel");
            this.onListen = (pu.l_2<d_2.b_2, q_2>) onListen;
            this.onCancel = onCancel;
        }

        @Override
        public void a(Object arguments, d_2.b_2 sink) {
            this.onListen.a(sink);
        }

        @Override
        public void j(Object arguments) {
            this.onCancel.e();
        }
    }


    /**
     * Registers the cache and error event channels. Each stores the Flutter sink on listen and
     * clears it on cancel, so events emitted with no listener attached are dropped.
     */
    public final void setupChannels(ht.a_2.b_2 binding) {
        d_2 eventChannel;

        d_2.d_3 handler;
        {
            // Channel names must match the names used on the Dart side.
            eventChannel = new d_2(binding.b(), "horizon_viper/cache");
            handler = new CallbackStreamHandler(new pu.l_2<d_2.b_2, q_2>() {

                public final void emit(d_2.b_2 sink) {
                    ViperFlutterPlugin.sinksOf(ViperFlutterPlugin.this).setCacheSink(sink);
                }

                @Override
                public q_2 a(d_2.b_2 sink) {
                    emit(sink);
                    return q_2.a;
                }
            }, new pu.a_2<q_2>() {
                @Override
                public q_2 e() {
                    ViperFlutterPlugin.sinksOf(ViperFlutterPlugin.this).setCacheSink(null);
                    return q_2.a;
                }
            });
        }

        eventChannel.d(handler);
        this.cacheChannel = eventChannel;
        {
            eventChannel = new d_2(binding.b(), "horizon_viper/error");
            handler = new CallbackStreamHandler(new pu.l_2<d_2.b_2, q_2>() {

                public final void emit(d_2.b_2 sink) {
                    ViperFlutterPlugin.sinksOf(ViperFlutterPlugin.this).setErrorSink(sink);
                }

                @Override
                public q_2 a(d_2.b_2 sink) {
                    emit(sink);
                    return q_2.a;
                }
            }, new pu.a_2<q_2>() {
                @Override
                public q_2 e() {
                    ViperFlutterPlugin.sinksOf(ViperFlutterPlugin.this).setErrorSink(null);
                    return q_2.a;
                }
            });
        }

        eventChannel.d(handler);
        this.errorChannel = eventChannel;
    }

    @Override
    public void onAttachedToEngine(ht.a_2.b_2 binding) {
        k_2.f(binding, "binding");
        pt.c_2 messenger = binding.b();
        this.channel  = new j_2(messenger, "horizon_viper");
        // Method calls reach onMethodCall once this handler is set.
        this.channel.e(this);
        this.context = binding.a();
        this.setupChannels(binding);

        Context context = this.context;
        k_2.c(context);

        // Integer events from the engine go to the error channel, and are dropped while no Dart
        // listener is attached.
        pu.l_2<Integer, q_2> numberCallback = new pu.l_2<Integer, q_2>() {

            public final void emit(int result) {
                d_2.b_2 sink = ViperFlutterPlugin.sinksOf(ViperFlutterPlugin.this).getErrorSink();
                if (sink != null) {
                    sink.success(result);
                }
            }

            @Override
            public q_2 a(Integer value) {
                emit(value.intValue());
                return q_2.a;
            }
        };

        // Strings from the engine go to the cache channel, again only while a listener exists.
        this.viper = new ViperEngine(context, numberCallback, new pu.l_2<String, q_2>() {

            public final void emit(String it) {
                k_2.f(it, "it");
                d_2.b_2 sink = ViperFlutterPlugin.sinksOf(ViperFlutterPlugin.this).getCacheSink();
                if (sink != null) {
                    sink.success(it);
                }
            }

            @Override
            public q_2 a(String text) {
                emit(text);
                return q_2.a;
            }
        });
        PlatformViewRegistry registry = binding.e();
        ViperEngine viperClient = this.viper;
        k_2.c(viperClient);
        // The view type id must match the one Dart uses to embed the view; every view created
        // wraps this single engine.
        registry.registerViewFactory("AndroidViperView", new ViperPlatformViewFactory(viperClient));
    }

    @Override
    public void onDetachedFromEngine(ht.a_2.b_2 binding) {
        k_2.f(binding, "binding");
        j_2 methodChannel = this.channel;
        if (methodChannel == null) {
            k_2.t("channel");
            methodChannel = null;
        }

        // Detaching only removes the method handler and drops the context.
        methodChannel.e(null);
        this.context = null;
    }

    @Override
    public void onMethodCall(pt.i_2 call, j_2.d_2 result) {
        k_2.f(call, "call");
        k_2.f(result, "result");
        // Null or unknown method names fall through to notImplemented.
        String method = call.a;
        if (method != null) {
            q_2 unit;
            switch (method) {
                case "setToken":
                    // A token that fails to parse is ignored, and the call still reports success.
                    String token = this.parser.parseToken(call.b);
                    if (token != null) {

                        // The engine is null before attach; the call succeeds without effect.
                        if (viper == null) {
                            unit = q_2.a;
                            result.success((Object) null);
                            return;
                        }

                        viper.setToken(token);
                        unit = q_2.a;
                        result.success((Object) null);
                        return;
                    }

                    result.success((Object) null);
                    return;
                case "start":
                    ViperStartConfig config = this.parser.parseStartConfig(call.b);
                    if (config != null) {

                        // A missing engine is ignored; the call still reports success.
                        if (viper != null) {
                            viper.start(config);
                        }
                        result.success((Object) null);
                        return;
                    }
                    return;
                case "stop":
                    // Stop reports success whether or not an engine exists.
                    ViperEngine stopViper = this.viper;
                    if (stopViper != null) {
                        stopViper.stop();
                        unit = q_2.a;
                        result.success((Object) null);
                        return;
                    }
                    result.success((Object) null);
                    return;
                case "setConfiguration":
                    ViperConfiguration configuration = this.parser.parseConfiguration(call.b);
                    if (configuration != null) {

                        if (viper != null) {
                            viper.setConfiguration(configuration);
                        }
                        result.success((Object) null);
                        return;
                    }
                    return;
                default:
                    break;
            }

        }

        result.notImplemented();
    }

    /**
     * Accessor used by the anonymous callbacks to reach the shared sink holders.
     */
    public static final EventSinks sinksOf(ViperFlutterPlugin plugin) {
        return plugin.sinks;
    }
}
