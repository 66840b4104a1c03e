package player.events;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.m_2;
import androidx.media3.common.n_2;
import androidx.media3.common.p_2;
import androidx.media3.common.q_2;
import androidx.media3.common.u_2;
import androidx.media3.common.x_2;
import androidx.media3.common.y_2;
import androidx.media3.common.z_2;

import app.player.debug.ObservableValue;
import app.player.debug.PlaybackController;

import channels.PlayerEventChannels;

import java.util.List;
import java.util.Timer;

import qu.k_2;

import x1.k0_2;

/**
 * Every callback is handed to k0_2 with the same arguments. Only onPlaybackStateChanged and the
 * timer started from the observable value add behaviour.
 */
public final class HorizonPlayerListener implements q_2.d_2 {
    public final PlaybackController horizonPlayerInfoProvider;
    public final PlayerEventChannels streamProvider;
    public final ObservableValue<Boolean> isPlayerInfoShouldBeProvider;
    /**
     * Holds at most one Timer at a time. It is replaced or nulled only inside the listener
     * callback.
     */
    public Timer timer;

    /**
     * The fields are assigned before the callback is registered, so the callback can use them as
     * soon as it runs.
     */
    public HorizonPlayerListener(PlayerEventChannels playerEventChannels, PlaybackController playbackController, ObservableValue<Boolean> observableValue) {
        k_2.f(playerEventChannels, "streamProvider");
        k_2.f(playbackController, "horizonPlayerInfoProvider");
        k_2.f(observableValue, "isPlayerInfoShouldBeProvider");
        this.streamProvider = playerEventChannels;
        this.horizonPlayerInfoProvider = playbackController;
        this.isPlayerInfoShouldBeProvider = observableValue;
        // Stops the running timer and, while enabled, publishes player info once a second.
        final class TimerCallback extends qu.l_2 implements pu.l_2 {
            public TimerCallback() {
                super(1);
            }

            @Override
            public Object a(Object o) {
                update((Boolean) o);
                return cu.q_2.a;
            }

            public final void update(boolean enabled) {
                // Cancels the old timer before any new one is created. Without this, repeated true
                // values would leave several timers firing in parallel.
                Timer timer = HorizonPlayerListener.getTimer(HorizonPlayerListener.this);
                if (timer != null) {
                    timer.cancel();
                }
                // Cleared first so that a false value leaves no stale reference to a cancelled
                // Timer.
                HorizonPlayerListener.setTimer(HorizonPlayerListener.this, null);
                if (enabled) {
                    Timer newTimer = new Timer();
                    // The first run is immediate and then one runs every 1000 ms. At a fixed rate,
                    // a Timer thread that falls behind runs the missed ticks back to back.
                    newTimer.scheduleAtFixedRate(new PlayerInfoTimerTask(HorizonPlayerListener.this), 0L, 1000L);
                    HorizonPlayerListener.setTimer(HorizonPlayerListener.this, newTimer);
                }
            }
        }
        // From here on, toggling the observable value starts or stops the one-second publishing.
        observableValue.setListener(new TimerCallback());
    }

    public static final PlaybackController getHorizonPlayerInfoProvider(HorizonPlayerListener listener) {
        return listener.horizonPlayerInfoProvider;
    }

    public static final PlayerEventChannels getStreamProvider(HorizonPlayerListener listener) {
        return listener.streamProvider;
    }

    public static final Timer getTimer(HorizonPlayerListener listener) {
        return listener.timer;
    }

    public static final void setTimer(HorizonPlayerListener listener, Timer timer) {
        listener.timer = timer;
    }

    @Override
    public void onAudioAttributesChanged(androidx.media3.common.b_2 audioAttributes) {
        k0_2.a(this, audioAttributes);
    }

    @Override
    public void onAvailableCommandsChanged(q_2.b_2 commands) {
        k0_2.c(this, commands);
    }

    @Override
    public void onCues(List cues) {
        k0_2.d(this, cues);
    }

    @Override
    public void onCues(z1.d_2 cueGroup) {
        k0_2.e(this, cueGroup);
    }

    @Override
    public void onDeviceInfoChanged(androidx.media3.common.f_2 deviceInfo) {
        k0_2.f(this, deviceInfo);
    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
        k0_2.g(this, volume, muted);
    }

    @Override
    public void onEvents(q_2 player, q_2.c_2 events) {
        k0_2.h(this, player, events);
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        k0_2.i(this, isLoading);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        k0_2.j(this, isPlaying);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        k0_2.k(this, isLoading);
    }

    @Override
    public void onMediaItemTransition(androidx.media3.common.l_2 mediaItem, int reason) {
        k0_2.m(this, mediaItem, reason);
    }

    @Override
    public void onMediaMetadataChanged(m_2 mediaMetadata) {
        k0_2.n(this, mediaMetadata);
    }

    @Override
    public void onMetadata(n_2 metadata) {
        k0_2.o(this, metadata);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        k0_2.p(this, playWhenReady, reason);
    }

    @Override
    public void onPlaybackParametersChanged(p_2 playbackParameters) {
        k0_2.q(this, playbackParameters);
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        k0_2.r(this, playbackState);
        // Reads the flag at each state change. Unboxing a null value would throw here, so the
        // value must be non-null.
        if (this.isPlayerInfoShouldBeProvider.getValue().booleanValue()) {
            // Sends the current player info to the player info sink.
            final class PlaybackStatePublisher extends qu.l_2 implements pu.a_2 {
                public PlaybackStatePublisher() {
                    super(0);
                }

                public final void publish() {
                    pt.d_2.b_2 sink = HorizonPlayerListener.getStreamProvider(HorizonPlayerListener.this).getPlayerInfoSink();
                    if (sink != null) {
                        sink.success(HorizonPlayerListener.getHorizonPlayerInfoProvider(HorizonPlayerListener.this).start());
                    }
                }

                @Override
                public Object e() {
                    publish();
                    return cu.q_2.a;
                }
            }
            // Publishes at once on a state change, in addition to the timer's one-second ticks.
            this.streamProvider.post(new PlaybackStatePublisher());
        }
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int reason) {
        k0_2.s(this, reason);
    }

    @Override
    public void onPlayerError(PlaybackException playbackException) {
        k0_2.t(this, playbackException);
    }

    @Override
    public void onPlayerErrorChanged(PlaybackException playbackException) {
        k0_2.u(this, playbackException);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        k0_2.v(this, playWhenReady, playbackState);
    }

    @Override
    public void onPlaylistMetadataChanged(m_2 playlistMetadata) {
        k0_2.w(this, playlistMetadata);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        k0_2.x(this, reason);
    }

    @Override
    public void onPositionDiscontinuity(q_2.e_2 oldPosition, q_2.e_2 newPosition, int reason) {
        k0_2.y(this, oldPosition, newPosition, reason);
    }

    @Override
    public void onRenderedFirstFrame() {
        k0_2.z(this);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        k0_2.A(this, repeatMode);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        k0_2.D(this, shuffleModeEnabled);
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        k0_2.E(this, skipSilenceEnabled);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        k0_2.F(this, width, height);
    }

    @Override
    public void onTimelineChanged(u_2 timeline, int reason) {
        k0_2.G(this, timeline, reason);
    }

    @Override
    public void onTrackSelectionParametersChanged(x_2 parameters) {
        k0_2.H(this, parameters);
    }

    @Override
    public void onTracksChanged(y_2 tracks) {
        k0_2.I(this, tracks);
    }

    @Override
    public void onVideoSizeChanged(z_2 videoSize) {
        k0_2.J(this, videoSize);
    }

    @Override
    public void onVolumeChanged(float volume) {
        k0_2.K(this, volume);
    }
}
