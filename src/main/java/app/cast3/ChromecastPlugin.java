/*
 * Bridges Flutter method and event channels to a CastPlugin sender. onEngineAttached initialises
 * the shared CastContext, builds the sender around the plugin's own sessionEvents and stateHolder,
 * wraps it in a ProgressCallback, then registers ten event channels. Each channel's stream handler
 * can store a sink in the shared StreamProvider, often wrapped in a mapper, clear it, or read it
 * back, which is how the sender's events reach Dart. Method calls are parsed by argumentParser and
 * forwarded to the sender, and each call that completes without an exception is answered with
 * success(null). The activity hooks use the sender, so onEngineAttached must run before them.
 */
package app.cast3;

import android.content.Context;

import arguments.ArgumentParser;

import com.google.android.gms.cast.framework.CastContext;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import channel.mapper.StreamProvider;
import channel.mapper.MetadataMapper;
import channel.mapper.OptionMapper;
import channel.mapper.PlaybackStateMapper;
import mapper.RenditionInfo;
import channel.mapper.StateEventMapper;
import channel.mapper.TrackMapper;

import app.cast2.MediaRequest;

import org.json.JSONException;

import player.progress.ProgressCallback;

import state.StateHolder;

public final class ChromecastPlugin {

    /**
     * Created in onEngineAttached; every method call and both activity hooks dereference it, so
     * they throw a NullPointerException if they run before the engine attaches.
     */
    public CastPlugin sender;
    /**
     * Wraps sender and is created right after it; getVolumeListener hands it out and throws while
     * it is still unset.
     */
    public ProgressCallback volumeListener;
    /**
     * Passed to the CastPlugin constructor in onEngineAttached, so both refer to this one holder.
     */
    public final StateHolder stateHolder = new StateHolder();
    /**
     * Holds the current sink for each event stream. The sender is built with this same object, and
     * the handlers from registerChannels store, clear and read its sinks, so Dart only receives a
     * stream's events while that stream has a sink stored here.
     */
    public final StreamProvider sessionEvents = new StreamProvider();
    public final ArgumentParser argumentParser = new ArgumentParser();
    /**
     * Each channel field is assigned once in registerChannels, under the name horizon_chromecast/
     * followed by the stream name.
     */
    public EventChannel audioTracksChannel;
    public EventChannel connectionStateChannel;
    public EventChannel customMessageChannel;
    public EventChannel mediaInformationChannel;
    public EventChannel textTracksChannel;
    public EventChannel devicesChannel;
    public EventChannel mediaPlayerStateChannel;
    public EventChannel errorChannel;
    public EventChannel positionChannel;
    public EventChannel volumeChannel;

    /**
     * Must be set through setActiveSessionListener before Dart listens to the connectionState
     * stream, because that stream's handler reads it through getActiveSessionListener, which
     * throws when it is null.
     */
    public Function1<? super Boolean, Unit> activeSessionListener;
    /**
     * Must be set through setActiveVolumeListener before Dart listens to the volume stream, whose
     * handler reads it through getActiveVolumeListener and throws when it is null.
     */
    public Function1<? super Double, Unit> activeVolumeListener;

    /**
     * Depends on sender, which exists only after onEngineAttached.
     */
    public final void onActivityAttached() {
        this.sender.registerSessionCallbacks();
    }

    /**
     * Reverses onActivityAttached; CastPlugin2 does not call it for configuration-change detaches,
     * so the callbacks survive those.
     */
    public final void onActivityDetached() {
        this.sender.unregisterSessionCallbacks();
    }

    public final void onEngineAttached(FlutterPlugin.FlutterPluginBinding binding) {
        // Initialise the shared cast context; any failure is ignored
        try {
            CastContext.getSharedInstance(binding.getApplicationContext());
        } catch (Throwable th) {
            ResultKt.createFailure(th);
        }
        // The application context is used here and for CastContext, so the sender does not depend
        // on which activity is attached.
        Context context = binding.getApplicationContext();
        // The sender gets the same sessionEvents and stateHolder this plugin owns, plus new
        // NoOpCrashSender and DefaultCastConfig instances.
        this.sender = new CastPlugin(this.sessionEvents, context, this.stateHolder, new NoOpCrashSender(), new DefaultCastConfig());
        // Built after sender because it wraps it; getVolumeListener exposes it as a Function1 of
        // Double.
        this.volumeListener = new ProgressCallback(this.sender);
        registerChannels(binding);
    }

    /**
     * Dispatches on call.method, parses call.arguments with argumentParser and forwards the result
     * to sender. A null method or an unrecognised name reaches the reply without any sender call,
     * and a parser returning null skips that case's sender call. If a parser or the sender throws,
     * the reply is never sent; a JSONException propagates to CastPlugin2, which rethrows it
     * unchecked.
     */
    public final void handleMethodCall(
            MethodCall call,
            MethodChannel.Result result
    ) throws JSONException {
        String method = call.method;
        if (method != null) {
            switch (method) {
                case "attach":
                    CastPlugin cast = this.sender;
                    // The parsed attach arguments go straight to startSession without a null
                    // check.
                    cast.startSession(argumentParser.parseAttachArguments(call.arguments));
                    break;
                case "cast":
                    // The parser yields a pair: the media request and a Long, passed in that order
                    // as loadMedia's two arguments.
                    Pair<MediaRequest.Caf, Long> request = argumentParser.parseCastRequest(call.arguments);
                    sender.loadMedia(request.getFirst(), request.getSecond());
                    break;
                case "requestMediaSession":
                    CastPlugin session = this.sender;
                    session.notifySessionChanged();
                    break;
                case "play":
                    this.sender.togglePlayPause();
                    break;
                case "pause":
                    this.sender.togglePlayPause();
                    break;
                case "setPosition": {
                    // Any Number is accepted, so longValue truncates a fraction: a position of
                    // 12.9 is sent to seek as 12.
                    Number position = argumentParser.parsePosition(call.arguments);
                    if (position != null) {
                        this.sender.seek(position.longValue());
                    }
                    break;
                }
                case "stop":
                    this.sender.pausePlayback();
                    break;
                case "setTextTrack": {
                    // A null result skips setTextLanguage, and the call is still answered with
                    // success.
                    String language = argumentParser.parseTextTrack(call.arguments);
                    if (language != null) {
                        this.sender.setTextLanguage(language);
                    }
                    break;
                }
                case "setAudioTrack": {
                    // Same pattern as the text track: a null language skips the call.
                    String language = argumentParser.parseAudioTrack(call.arguments);
                    if (language != null) {
                        this.sender.setAudioLanguage(language);
                    }
                    break;
                }
                case "setVolume": {
                    // doubleValue lets an integer sent from Dart work as well: a volume of 1
                    // reaches setVolume as 1.0.
                    Number volume = argumentParser.parseVolume(call.arguments);
                    if (volume != null) {
                        this.sender.setVolume(volume.doubleValue());
                    }
                    break;
                }
                case "connect": {
                    // A null id from the parser skips the sender call.
                    String device = argumentParser.parseDeviceId(call.arguments);
                    if (device != null) {
                        this.sender.disconnectDevice(device);
                    }
                    break;
                }
                case "disconnect":
                    this.sender.reconnect();
                    break;
                case "sendCustomMessage": {
                    // A null message skips sendMessage, and the call is still answered with
                    // success.
                    String message = argumentParser.parseCustomMessage(call.arguments);
                    if (message != null) {
                        this.sender.sendMessage(message);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // Reached for every method, including unknown ones, so Dart never gets a notImplemented
        // reply from this handler.
        result.success(null);
    }

    /**
     * Creates ten event channels on the binding's messenger and gives each a CastStreamHandler
     * built from three callbacks: the first receives an EventSink and stores it, possibly wrapped,
     * in its own slot of sessionEvents; the second sets that slot to null; the third returns the
     * slot's current value. The blocks differ only in channel name, slot and wrapper, so a new
     * stream needs a matching slot in StreamProvider and its own block here.
     */
    public final void registerChannels(
            FlutterPlugin.FlutterPluginBinding binding
    ) {
        // Custom message
        EventChannel channel = new EventChannel(
                binding.getBinaryMessenger(),
                "horizon_chromecast/customMessage"
        );
        // The custom message stream stores the raw sink with no mapper.
        channel.setStreamHandler(
                new CastStreamHandler(
                        new Function1() {
                            @Override
                            public Object invoke(Object sink) {
                                // The raw Function1 receives Object, so the argument is cast;
                                // anything other than an EventSink would throw ClassCastException
                                // here.
                                apply((EventChannel.EventSink) sink);
                                // Unit.INSTANCE is returned because the Kotlin function type must
                                // yield a value.
                                return Unit.INSTANCE;
                            }

                            public final void apply(EventChannel.EventSink binding) {
                                ChromecastPlugin.this.sessionEvents.setCustomMessageSink(binding);
                            }
                        },
                        new Function0() {
                            public final void clear() {
                                // After this the slot is empty again, as before any listener was
                                // attached.
                                ChromecastPlugin.this.sessionEvents.setCustomMessageSink(null);
                            }

                            @Override
                            public Object invoke() {
                                clear();
                                return Unit.INSTANCE;
                            }
                        },
                        new Function0() {
                            @Override
                            public final EventChannel.EventSink invoke() {
                                // Returns whatever the slot holds now, which is null after the
                                // clear callback has run.
                                return ChromecastPlugin.this.sessionEvents.getCustomMessageSink();
                            }
                        }
                )
        );
        this.customMessageChannel = channel;

        channel = new EventChannel(
                binding.getBinaryMessenger(),
                "horizon_chromecast/mediaInformation"
        );
        channel.setStreamHandler(
                new CastStreamHandler(
                        new Function1() {
                            @Override
                            public Object invoke(Object sink) {
                                apply((EventChannel.EventSink) sink);
                                return Unit.INSTANCE;
                            }

                            public final void apply(EventChannel.EventSink binding) {
                                // Each new sink is wrapped in a fresh MetadataMapper before it is
                                // stored.
                                ChromecastPlugin.this.sessionEvents.setMediaInformationSink(new MetadataMapper(binding));
                            }
                        },
                        new Function0() {
                            public final void clear() {
                                ChromecastPlugin.this.sessionEvents.setMediaInformationSink(null);
                            }

                            @Override
                            public Object invoke() {
                                clear();
                                return Unit.INSTANCE;
                            }
                        },
                        new Function0() {
                            @Override
                            public final EventChannel.EventSink invoke() {
                                return ChromecastPlugin.this.sessionEvents.getMediaInformationSink();
                            }
                        }
                )
        );
        this.mediaInformationChannel = channel;
        channel = new EventChannel(
                binding.getBinaryMessenger(),
                "horizon_chromecast/connectionState"
        );
        channel.setStreamHandler(
                new CastStreamHandler(
                        new Function1() {
                            @Override
                            public Object invoke(Object sink) {
                                apply((EventChannel.EventSink) sink);
                                return Unit.INSTANCE;
                            }

                            public final void apply(EventChannel.EventSink binding) {
                                // The StateEventMapper also receives the active session listener,
                                // so listening throws at this point if setActiveSessionListener
                                // was never called with a non-null value.
                                ChromecastPlugin.this.sessionEvents.setConnectionStateSink(
                                        new StateEventMapper(
                                                binding,
                                                ChromecastPlugin.this.getActiveSessionListener()
                                        )
                                );
                            }
                        },
                        new Function0() {
                            public final void clear() {
                                ChromecastPlugin.this.sessionEvents.setConnectionStateSink(null);
                            }

                            @Override
                            public Object invoke() {
                                clear();
                                return Unit.INSTANCE;
                            }
                        },
                        new Function0() {
                            @Override
                            public final EventChannel.EventSink invoke() {
                                return ChromecastPlugin.this.sessionEvents.getConnectionStateSink();
                            }
                        }
                )
        );
        this.connectionStateChannel = channel;
        channel = new EventChannel(
                binding.getBinaryMessenger(),
                "horizon_chromecast/devices"
        );
        channel.setStreamHandler(
                new CastStreamHandler(
                        new Function1() {
                            @Override
                            public Object invoke(Object sink) {
                                apply((EventChannel.EventSink) sink);
                                return Unit.INSTANCE;
                            }

                            public final void apply(EventChannel.EventSink binding) {
                                // Device lists go through OptionMapper before reaching the sink.
                                ChromecastPlugin.this.sessionEvents.setDevicesSink(new OptionMapper(binding));
                            }
                        }, new Function0() {
                    public final void clear() {
                        ChromecastPlugin.this.sessionEvents.setDevicesSink(null);
                    }

                    @Override
                    public Object invoke() {
                        clear();
                        return Unit.INSTANCE;
                    }
                }, new Function0() {
                    @Override
                    public final EventChannel.EventSink invoke() {
                        return ChromecastPlugin.this.sessionEvents.getDevicesSink();
                    }
                })
        );
        this.devicesChannel = channel;
        channel = new EventChannel(
                binding.getBinaryMessenger(),
                "horizon_chromecast/audioTracks"
        );
        channel.setStreamHandler(
                new CastStreamHandler(
                        new Function1() {
                            @Override
                            public Object invoke(Object sink) {
                                apply((EventChannel.EventSink) sink);
                                return Unit.INSTANCE;
                            }

                            public final void apply(EventChannel.EventSink binding) {
                                // Audio and text tracks both use TrackMapper, but each stream has
                                // its own slot and its own mapper instance.
                                ChromecastPlugin.this.sessionEvents.setAudioTracksSink(new TrackMapper(binding));
                            }
                        },
                        new Function0() {
                            public final void clear() {
                                ChromecastPlugin.this.sessionEvents.setAudioTracksSink(null);
                            }

                            @Override
                            public Object invoke() {
                                clear();
                                return Unit.INSTANCE;
                            }
                        },
                        new Function0() {
                            @Override
                            public final EventChannel.EventSink invoke() {
                                return ChromecastPlugin.this.sessionEvents.getAudioTracksSink();
                            }
                        }
                )
        );
        this.audioTracksChannel = channel;
        channel = new EventChannel(
                binding.getBinaryMessenger(),
                "horizon_chromecast/error"
        );
        channel.setStreamHandler(
                new CastStreamHandler(
                        new Function1() {
                            @Override
                            public Object invoke(Object sink) {
                                apply((EventChannel.EventSink) sink);
                                return Unit.INSTANCE;
                            }

                            public final void apply(EventChannel.EventSink binding) {
                                // Errors, like custom messages and positions, store the raw sink
                                // unwrapped.
                                ChromecastPlugin.this.sessionEvents.setErrorSink(binding);
                            }
                        },
                        new Function0() {
                            public final void clear() {
                                ChromecastPlugin.this.sessionEvents.setErrorSink(null);
                            }

                            @Override
                            public Object invoke() {
                                clear();
                                return Unit.INSTANCE;
                            }
                        },
                        new Function0() {
                            @Override
                            public final EventChannel.EventSink invoke() {
                                return ChromecastPlugin.this.sessionEvents.getErrorSink();
                            }
                        }
                )
        );
        this.errorChannel = channel;
        channel = new EventChannel(
                binding.getBinaryMessenger(),
                "horizon_chromecast/mediaPlayerState"
        );
        channel.setStreamHandler(
                new CastStreamHandler(
                        new Function1() {
                            @Override
                            public Object invoke(Object sink) {
                                apply((EventChannel.EventSink) sink);
                                return Unit.INSTANCE;
                            }

                            public final void apply(EventChannel.EventSink binding) {
                                // Player state events go through PlaybackStateMapper.
                                ChromecastPlugin.this.sessionEvents.setMediaPlayerStateSink(new PlaybackStateMapper(binding));
                            }
                        },
                        new Function0() {
                            public final void clear() {
                                ChromecastPlugin.this.sessionEvents.setMediaPlayerStateSink(null);
                            }

                            @Override
                            public Object invoke() {
                                clear();
                                return Unit.INSTANCE;
                            }
                        },
                        new Function0() {
                            @Override
                            public final EventChannel.EventSink invoke() {
                                return ChromecastPlugin.this.sessionEvents.getMediaPlayerStateSink();
                            }
                        }
                )
        );
        this.mediaPlayerStateChannel = channel;
        channel = new EventChannel(
                binding.getBinaryMessenger(),
                "horizon_chromecast/position"
        );
        channel.setStreamHandler(
                new CastStreamHandler(
                        new Function1() {
                            @Override
                            public Object invoke(Object sink) {
                                apply((EventChannel.EventSink) sink);
                                return Unit.INSTANCE;
                            }

                            public final void apply(EventChannel.EventSink binding) {
                                // Positions use the raw sink with no mapper.
                                ChromecastPlugin.this.sessionEvents.setPositionSink(binding);
                            }
                        },
                        new Function0() {
                            public final void clear() {
                                ChromecastPlugin.this.sessionEvents.setPositionSink(null);
                            }

                            @Override
                            public Object invoke() {
                                clear();
                                return Unit.INSTANCE;
                            }
                        },
                        new Function0() {
                            @Override
                            public final EventChannel.EventSink invoke() {
                                return ChromecastPlugin.this.sessionEvents.getPositionSink();
                            }
                        }
                )
        );
        this.positionChannel = channel;
        channel = new EventChannel(
                binding.getBinaryMessenger(),
                "horizon_chromecast/textTracks"
        );
        channel.setStreamHandler(
                new CastStreamHandler(
                        new Function1() {
                            @Override
                            public Object invoke(Object sink) {
                                apply((EventChannel.EventSink) sink);
                                return Unit.INSTANCE;
                            }

                            public final void apply(EventChannel.EventSink binding) {
                                // Separate from the audio tracks slot, so each stream can be
                                // listened to or cancelled on its own.
                                ChromecastPlugin.this.sessionEvents.setTextTracksSink(new TrackMapper(binding));
                            }
                        },
                        new Function0() {
                            public final void clear() {
                                ChromecastPlugin.this.sessionEvents.setTextTracksSink(null);
                            }

                            @Override
                            public Object invoke() {
                                clear();
                                return Unit.INSTANCE;
                            }
                        },
                        new Function0() {
                            @Override
                            public final EventChannel.EventSink invoke() {
                                return ChromecastPlugin.this.sessionEvents.getTextTracksSink();
                            }
                        }
                )
        );
        this.textTracksChannel = channel;
        channel = new EventChannel(
                binding.getBinaryMessenger(),
                "horizon_chromecast/volume"
        );
        channel.setStreamHandler(
                new CastStreamHandler(
                        new Function1() {
                            @Override
                            public Object invoke(Object sink) {
                                apply((EventChannel.EventSink) sink);
                                return Unit.INSTANCE;
                            }

                            public final void apply(EventChannel.EventSink binding) {
                                // Wrapped in RenditionInfo together with the active volume
                                // listener; as with connectionState, listening throws if
                                // setActiveVolumeListener was never called with a non-null value.
                                ChromecastPlugin.this.sessionEvents.setVolumeSink(
                                        new RenditionInfo(
                                                binding,
                                                ChromecastPlugin.this.getActiveVolumeListener()
                                        )
                                );
                            }
                        },
                        new Function0() {
                            public final void clear() {
                                ChromecastPlugin.this.sessionEvents.setVolumeSink(null);
                            }

                            @Override
                            public Object invoke() {
                                clear();
                                return Unit.INSTANCE;
                            }
                        },
                        new Function0() {
                            @Override
                            public final EventChannel.EventSink invoke() {
                                return ChromecastPlugin.this.sessionEvents.getVolumeSink();
                            }
                        }
                )
        );
        this.volumeChannel = channel;
    }

    /**
     * Returns the stored listener or throws UninitializedPropertyAccessException when unset; the
     * return null after it is never reached because that Kotlin intrinsic always throws.
     */
    public final Function1<Boolean, Unit> getActiveSessionListener() {
        Function1<? super Boolean, Unit> listener = this.activeSessionListener;
        if (listener != null) {
            return (Function1<Boolean, Unit>) listener;
        }
        Intrinsics.throwUninitializedPropertyAccessException("activeSessionListener");
        return null;
    }

    /**
     * Accepts null, which makes the next getter call and the next connectionState listen throw.
     */
    public final void setActiveSessionListener(Function1<? super Boolean, Unit> listener) {
        activeSessionListener = listener;
    }

    /**
     * Same rule as the session listener: throws while the field is null.
     */
    public final Function1<Double, Unit> getActiveVolumeListener() {
        Function1<? super Double, Unit> listener = this.activeVolumeListener;
        if (listener != null) {
            return (Function1<Double, Unit>) listener;
        }
        Intrinsics.throwUninitializedPropertyAccessException("activeVolumeListener");
        return null;
    }

    public final void setActiveVolumeListener(Function1<? super Double, Unit> listener) {
        activeVolumeListener = listener;
    }

    /**
     * Returns the ProgressCallback as a Function1 of Double, or throws before onEngineAttached has
     * created it.
     */
    public final Function1<Double, Unit> getVolumeListener() {
        ProgressCallback listener = this.volumeListener;
        if (listener != null) {
            return listener;
        }
        Intrinsics.throwUninitializedPropertyAccessException("volumeListener");
        return null;
    }
}
