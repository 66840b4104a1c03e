/*
 * Observes a media3 player and uses a Boolean held in an observable value to control publishing
 * player info to the player info sink. The constructor registers a callback on that value. Each
 * change cancels any running Timer and, when the new value is true, starts a Timer that posts a
 * PlayerInfoPublisher through the channel provider every second. Each playback state change also
 * posts a one-off publish while the value reads true. Both paths send the controller's start()
 * result, and the Timer field, read and written through getTimer and setTimer, is the only state
 * that changes after construction.
 */
package player.events;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;

import app.player.debug.ObservableValue;
import app.player.debug.PlaybackController;

import channels.PlayerEventChannels;

import java.util.List;
import java.util.Timer;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Every callback is handed to Player.Listener's default with the same arguments. Only onPlaybackStateChanged and the
 * timer started from the observable value add behaviour.
 */
public final class HorizonPlayerListener implements Player.Listener {
    /**
     * Its start() result is what every publish, timed or state-driven, sends to the player info
     * sink.
     */
    public final PlaybackController horizonPlayerInfoProvider;
    public final PlayerEventChannels streamProvider;
    /**
     * Its current value gates onPlaybackStateChanged, and its changes start and stop the timer
     * through the callback set in the constructor.
     */
    public final ObservableValue<Boolean> isPlayerInfoShouldBeProvider;
    /**
     * Null while timed publishing is off. Otherwise it holds the single active Timer, because the
     * callback cancels the old one before creating another.
     */
    public Timer timer;

    /**
     * The listener is registered only after all three fields are set, because the callback reaches
     * them through the static accessors. Whether setListener reports the current value at once
     * depends on ObservableValue, so until a call arrives no Timer exists.
     */
    public HorizonPlayerListener(PlayerEventChannels playerEventChannels, PlaybackController playbackController, ObservableValue<Boolean> observableValue) {
        Intrinsics.checkNotNullParameter(playerEventChannels, "streamProvider");
        Intrinsics.checkNotNullParameter(playbackController, "horizonPlayerInfoProvider");
        Intrinsics.checkNotNullParameter(observableValue, "isPlayerInfoShouldBeProvider");
        this.streamProvider = playerEventChannels;
        this.horizonPlayerInfoProvider = playbackController;
        this.isPlayerInfoShouldBeProvider = observableValue;
        // Stops the running timer and, while enabled, publishes player info once a second.
        final class TimerCallback extends Lambda<Unit> implements kotlin.jvm.functions.Function1<Boolean, Unit> {
            public TimerCallback() {
                super(1);
            }

            @Override
            public Unit invoke(Boolean enabled) {
                update(enabled);
                return Unit.INSTANCE;
            }

            public final void update(boolean enabled) {
                Timer timer = HorizonPlayerListener.getTimer(HorizonPlayerListener.this);
                if (timer != null) {
                    // cancel prevents further runs of the old task, but a run already in progress
                    // can still finish, so one more post may follow a switch-off.
                    timer.cancel();
                }
                // Cleared before the branch, so a false value leaves the field null rather than
                // pointing at a cancelled Timer.
                HorizonPlayerListener.setTimer(HorizonPlayerListener.this, null);
                if (enabled) {
                    // Each Timer starts its own background thread, and that thread only posts; the
                    // actual send happens wherever post runs the publisher.
                    Timer newTimer = new Timer();
                    // Delay 0 publishes at once, then every 1000 ms. Fixed-rate scheduling catches
                    // up after a stall, so a 3-second delay can be followed by several runs in
                    // quick succession.
                    newTimer.scheduleAtFixedRate(new PlayerInfoTimerTask(HorizonPlayerListener.this), 0L, 1000L);
                    HorizonPlayerListener.setTimer(HorizonPlayerListener.this, newTimer);
                }
            }
        }
        observableValue.setListener(new TimerCallback());
    }

    /**
     * These static accessors are how the local classes and PlayerInfoPublisher and
     * PlayerInfoTimerTask reach this listener's controller, channel provider and timer.
     */
    public static final PlaybackController getHorizonPlayerInfoProvider(HorizonPlayerListener listener) {
        return listener.horizonPlayerInfoProvider;
    }

    public static final PlayerEventChannels getStreamProvider(HorizonPlayerListener listener) {
        return listener.streamProvider;
    }

    public static final Timer getTimer(HorizonPlayerListener listener) {
        return listener.timer;
    }

    /**
     * Called only from the constructor's callback, first with null and then, if enabled, with the
     * new Timer.
     */
    public static final void setTimer(HorizonPlayerListener listener, Timer timer) {
        listener.timer = timer;
    }

    @Override
    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        Player.Listener.super.onAudioAttributesChanged(audioAttributes);
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands commands) {
        Player.Listener.super.onAvailableCommandsChanged(commands);
    }

    @Override
    public void onCues(List<Cue> cues) {
        Player.Listener.super.onCues(cues);
    }

    @Override
    public void onCues(CueGroup cueGroup) {
        Player.Listener.super.onCues(cueGroup);
    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
        Player.Listener.super.onDeviceVolumeChanged(volume, muted);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Player.Listener.super.onIsLoadingChanged(isLoading);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.Listener.super.onIsPlayingChanged(isPlaying);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Player.Listener.super.onLoadingChanged(isLoading);
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
    }

    /**
     * Runs for every new playback state. The flag is read at the moment of the change, so changes
     * that happen while publishing is off are never reported later.
     */
    @Override
    public void onPlaybackStateChanged(int playbackState) {
        Player.Listener.super.onPlaybackStateChanged(playbackState);
        // getValue() is unboxed with booleanValue(), so a null value would throw here.
        if (this.isPlayerInfoShouldBeProvider.getValue().booleanValue()) {
            // Sends the current player info to the player info sink.
            final class PlaybackStatePublisher extends Lambda<Unit> implements kotlin.jvm.functions.Function0<Unit> {
                public PlaybackStatePublisher() {
                    super(0);
                }

                public final void publish() {
                    io.flutter.plugin.common.EventChannel.EventSink sink = HorizonPlayerListener.getStreamProvider(HorizonPlayerListener.this).getPlayerInfoSink();
                    if (sink != null) {
                        sink.success(HorizonPlayerListener.getHorizonPlayerInfoProvider(HorizonPlayerListener.this).start());
                    }
                }

                @Override
                public Unit invoke() {
                    publish();
                    return Unit.INSTANCE;
                }
            }
            // The state number itself is never sent. As on the timer path, the sink receives the
            // controller's start() result.
            this.streamProvider.post(new PlaybackStatePublisher());
        }
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int reason) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(reason);
    }

    @Override
    public void onPlayerError(PlaybackException playbackException) {
        Player.Listener.super.onPlayerError(playbackException);
    }

    @Override
    public void onPlayerErrorChanged(PlaybackException playbackException) {
        Player.Listener.super.onPlayerErrorChanged(playbackException);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public void onPlaylistMetadataChanged(MediaMetadata playlistMetadata) {
        Player.Listener.super.onPlaylistMetadataChanged(playlistMetadata);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Player.Listener.super.onPositionDiscontinuity(reason);
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }

    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Player.Listener.super.onRepeatModeChanged(repeatMode);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.Listener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
        Player.Listener.super.onTrackSelectionParametersChanged(parameters);
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        Player.Listener.super.onTracksChanged(tracks);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    @Override
    public void onVolumeChanged(float volume) {
        Player.Listener.super.onVolumeChanged(volume);
    }
}
