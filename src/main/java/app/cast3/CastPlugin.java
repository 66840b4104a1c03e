/*
 * Bridges a cast session to Flutter event streams: the constructor registers four inner listeners
 * on the CastSessionManager base and on a CastRouteManager, and each listener turns a callback
 * into an emit on a mapper or sink fetched from the StreamProvider at that moment. Track lists are
 * split into audio and text lists before being pushed, position arrives in milliseconds, and any
 * reported session error becomes an ENDED state. Device discovery starts in the constructor, using
 * the receiver id taken from a LaunchConfig resolved through Koin. Every emit is skipped when the
 * provider returns null for that mapper or sink.
 */
package app.cast3;

import android.content.Context;

import app.cast.CastError;
import app.cast2.ChromeCastMedia;
import app.cast2.MediaTrack;
import app.viper.core.LaunchConfig;
import app.crash.CrashSender;
import app.json.JsonCodec;

import cast.ChromeCastDevice;
import cast.CastSessionState;
import cast.PlaybackEvent;

import channel.mapper.EventMapper;
import channel.mapper.StreamProvider;

import java.util.ArrayList;
import java.util.List;

public final class CastPlugin extends CastSessionManager implements org.koin.core.KoinComponent {
    /**
     * Queried on each event rather than cached, so a mapper or sink that the provider returns
     * differently later is picked up on the next callback.
     */
    private final StreamProvider streamProvider;
    /**
     * The four listeners are created with the instance and registered once in the constructor;
     * none of them is removed in this class.
     */
    private final MediaListener mediaListener = new MediaListener();
    private final SessionStatusListener sessionListener = new SessionStatusListener();
    private final MessageListener messageListener = new MessageListener();
    private final DeviceListener deviceListener = new DeviceListener();
    /**
     * Owns device discovery; its device snapshots reach Dart through deviceListener.
     */
    private final CastRouteManager router;

    public CastPlugin(StreamProvider streamProvider, Context context, JsonCodec gson, CrashSender crashSender, SessionStatus config) {
        super(context,gson,crashSender,config);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(streamProvider, "streamProvider");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(gson, "gson");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(crashSender, "crashSender");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(config, "config");
        this.streamProvider = streamProvider;
        // The root scope is captured now, but LaunchConfig itself is only resolved on the first
        // getValue() of the lazy below.
        org.koin.core.scope.Scope koin = getKoin().getRootScope();
        // koinConfig must be assigned before the router.start call below, because that call reads
        // it through getCastOptions(); starting the router earlier would dereference a null field.
        this.koinConfig = kotlin.LazyKt.lazy(new kotlin.jvm.functions.Function0<LaunchConfig>() {
            @Override
            public LaunchConfig invoke() {
                return (LaunchConfig)koin.get(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(LaunchConfig.class), (org.koin.core.qualifier.Qualifier) null, (kotlin.jvm.functions.Function0) null);
            }
        });
        this.router = new CastRouteManager(context);
        // Connects the base manager's player, session and custom-message callbacks to the
        // listeners that forward them to the stream provider.
        super.addPlayerListener(this.mediaListener);
        super.addSessionListener(this.sessionListener);
        super.addCommunicationListener(this.messageListener);
        this.router.addListener(this.deviceListener);
        // The receiver app id is the LaunchConfig text; an empty or rejected id makes start return
        // without discovery. This call is also where the lazy LaunchConfig is first resolved.
        this.router.start(this.getCastOptions().getText());
    }

    @Override
    public void notifySessionChanged() {
        // Re-sends the stored device list to listeners before the base handles the change;
        // onRoutesChanged only notifies and does not rescan routes.
        this.router.onRoutesChanged();
        super.notifySessionChanged();
    }

    /**
     * The volume the Dart side reports through the volume listener is applied to the session.
     */
    public final void reportProgress(double volume) {
        setVolume(volume);
    }

    /**
     * Resolves LaunchConfig from Koin on the first call and returns the same cached instance on
     * every later call, as kotlin.Lazy keeps the value.
     */
    public final LaunchConfig getCastOptions() {
        return (LaunchConfig) this.koinConfig.getValue();
    }

    private final kotlin.Lazy koinConfig;
  
    @Override
    public org.koin.core.Koin getKoin() {
        // Uses the default Koin instance supplied by KoinComponent.
        return org.koin.core.KoinComponent.DefaultImpls.getKoin(this);
    }

    @Override
    public void startSession(final String namespace) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(namespace, "namespace");
        // Pushes the known devices again before the base starts the session for this namespace.
        this.router.onRoutesChanged();
        super.startSession(namespace);
    }

    private final class MediaListener implements CastEventListener {
        @Override
        public void onMediaTracksChanged(final List<MediaTrack> tracks) {
            // A null track list leaves both lists null, so no track list is emitted; a non-null
            // list always yields two lists, possibly empty, and each is emitted if its mapper
            // exists. Tracks with a null type, or a type other than AUDIO or TEXT, land in neither
            // list. Example: [AUDIO, TEXT, null-type] gives one audio track and one text track.
            List<MediaTrack> audioTracks;
            if (tracks != null) {
                audioTracks = new ArrayList<>();
                for (final MediaTrack mediaTrack : tracks) {
                    final MediaTrack.TrackType type = mediaTrack.getType();
                    boolean isAudio = false;
                    if (type != null) {
                        isAudio = type.equals(MediaTrack.TrackType.AUDIO);
                    }
                    if (isAudio) {
                        audioTracks.add(mediaTrack);
                    }
                }
            }else {
                audioTracks = null;
            }
            List<MediaTrack> textTracks;
            if (tracks != null) {
                textTracks = new ArrayList<>();
                for (final MediaTrack mediaTrack2 : tracks) {
                    final MediaTrack.TrackType type2 = mediaTrack2.getType();
                    boolean isText = false;
                    if (type2 != null) {
                        isText = type2.equals(MediaTrack.TrackType.TEXT);
                    }
                    if (isText) {
                        textTracks.add(mediaTrack2);
                    }
                }
            }else {
                textTracks = null;
            }
            if (audioTracks != null) {
                final EventMapper audioTracksMapper = CastPlugin.this.streamProvider.audioTracksMapper();
                if (audioTracksMapper != null) {
                    audioTracksMapper.emit(audioTracks);
                }
            }
            if (textTracks != null) {
                final EventMapper textTracksMapper = CastPlugin.this.streamProvider.textTracksMapper();
                if (textTracksMapper != null) {
                    textTracksMapper.emit(textTracks);
                }
            }
        }

        @Override
        public void onMediaStatusChanged(final ChromeCastMedia chromeCastMedia) {
            // The same audio/text split runs on the media's own track list; when chromeCastMedia
            // is null the split is skipped, but the media mapper below still receives null.
            if (chromeCastMedia != null) {
                final List<MediaTrack> tracks = chromeCastMedia.getMediaTracks();
                List<MediaTrack> audioTracks;
                if (tracks!=null) {
                    audioTracks = new ArrayList<>();
                    for (final MediaTrack mediaTrack : tracks) {
                        final MediaTrack.TrackType type = mediaTrack.getType();
                        boolean isAudio = false;
                        if (type != null) {
                            isAudio = type.equals(MediaTrack.TrackType.AUDIO);
                        }
                        if (isAudio) {
                            audioTracks.add(mediaTrack);
                        }
                    }
                }
                else {
                    audioTracks = null;
                }
                List<MediaTrack> textTracks;
                if (tracks!=null) {
                    textTracks = new ArrayList<>();
                    for (final MediaTrack mediaTrack2 : tracks) {
                        final MediaTrack.TrackType type2 = mediaTrack2.getType();
                        boolean isText = false;
                        if (type2 != null) {
                            isText = type2.equals(MediaTrack.TrackType.TEXT);
                        }
                        if (isText) {
                            textTracks.add(mediaTrack2);
                        }
                    }
                }else {
                    textTracks = null;
                }
                if (audioTracks != null) {
                    final EventMapper audioTracksMapper = CastPlugin.this.streamProvider.audioTracksMapper();
                    if (audioTracksMapper != null) {
                        audioTracksMapper.emit(audioTracks);
                    }
                }
                if (textTracks != null) {
                    final EventMapper textTracksMapper = CastPlugin.this.streamProvider.textTracksMapper();
                    if (textTracksMapper != null) {
                        textTracksMapper.emit(textTracks);
                    }
                }
            }
            // Emitted after the track lists, on every call including a null media.
            final EventMapper mediaMapper = CastPlugin.this.streamProvider.mediaMapper();
            if (mediaMapper != null) {
                mediaMapper.emit(chromeCastMedia);
            }
        }

        @Override
        public void onPositionChanged(final long position, final long duration) {
            // Position is reported to the sink in whole seconds
            final long seconds = position / 1000L;
            // The integer division above has already truncated, so 12999 ms is sent as 12.0; the
            // duration argument is not forwarded.
            final io.flutter.plugin.common.EventChannel.EventSink positionSink = CastPlugin.this.streamProvider.positionSink();
            if (positionSink != null) {
                positionSink.success((double) seconds);
            }
        }

        @Override
        public void onPlaybackStateChanged(final PlaybackEvent playbackEvent) {
            // A null state throws here before anything is emitted.
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(playbackEvent, "state");
            final EventMapper playbackStateMapper = CastPlugin.this.streamProvider.playbackStateMapper();
            if (playbackStateMapper != null) {
                playbackStateMapper.emit(playbackEvent);
            }
        }

        @Override
        public void onDisconnected() {
            // On disconnect only the current volume from the base manager is emitted; no session
            // state is sent from here.
            final EventMapper volumeMapper = CastPlugin.this.streamProvider.volumeMapper();
            if (volumeMapper != null) {
                volumeMapper.emit(CastPlugin.this.getVolume());
            }
        }
    }

    private final class SessionStatusListener implements MediaEventListener {
        @Override
        public void onErrorReported(final CastError.CastDomainError castDomainError) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(castDomainError, "error");
            // The error's content is not forwarded; any reported error reaches Dart as a plain
            // ENDED session state.
            final EventMapper sessionStateMapper = CastPlugin.this.streamProvider.sessionStateMapper();
            if (sessionStateMapper != null) {
                sessionStateMapper.emit(CastSessionState.ENDED);
            }
        }

        @Override
        public void onMediaInfoChanged(final CastSessionState castSessionState) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(castSessionState, "status");
            // Volume is emitted before the new state on every state change, so the Dart side has a
            // current volume when it handles the state.
            final EventMapper volumeMapper = CastPlugin.this.streamProvider.volumeMapper();
            if (volumeMapper != null) {
                volumeMapper.emit(CastPlugin.this.getVolume());
            }
            final EventMapper sessionStateMapper = CastPlugin.this.streamProvider.sessionStateMapper();
            if (sessionStateMapper != null) {
                sessionStateMapper.emit(castSessionState);
            }
        }
    }

    private final class MessageListener implements CustomMessageListener {
        @Override
        public void onCustomMessage(final String s) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(s, "castMessage");
            // The message string is passed to the sink as received, without parsing.
            final io.flutter.plugin.common.EventChannel.EventSink messageSink = CastPlugin.this.streamProvider.messageSink();
            if (messageSink != null) {
                messageSink.success(s);
            }
        }
    }

    /**
     * Receives CastRouteManager's device snapshots; the constructor registers this instance
     * through router.addListener.
     */
    private final class DeviceListener implements AudioTracksListener {
        @Override
        public void onDevicesChanged(final List<ChromeCastDevice> devices) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(devices, "devices");
            // Each call brings a new list built by getDeviceList, so the emitted list is not
            // altered by later route updates.
            final EventMapper devicesMapper = CastPlugin.this.streamProvider.devicesMapper();
            if (devicesMapper != null) {
                devicesMapper.emit(devices);
            }
        }
    }
}
