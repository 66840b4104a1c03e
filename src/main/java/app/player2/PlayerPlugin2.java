package app.player2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import channels.AdPlaybackErrorSink;
import channels.ErrorSink;
import channels.PlayerEventChannels;
import channels.PositionStreamHandler;

import core.types.q_2;

import player.events.StreamValueForwarder;

import pt.d_2;
import pt.j_2;

import pu.l_2;

import utils.DeviceUtils;

import yv.c_2;

/**
 * Binds one player instance to its platform channels. Every stream is named channelName plus a
 * suffix, so the main and ad players never share a channel: "horizon_player/ads" versus
 * "horizon_ad_player/ads".
 */
public final class PlayerPlugin2 implements c_2 {
    public final PlayerType playerType;
    public final String channelName;
    public HorizonPlaybackController player;
    public PositionStreamHandler positionStreamHandler;
    public j_2 channel;
    public final PlayerEventChannels playerState;
    public final StreamValueForwarder durationListener;
    public d_2 adsChannel;
    public d_2 adPlaybackErrorChannel;
    public d_2 scteSegmentsChannel;
    public d_2 audioTracksChannel;
    public d_2 bitrateChannel;
    public d_2 durationChannel;
    public d_2 errorChannel;
    public d_2 isSeekingChannel;
    public d_2 stateChannel;
    public d_2 positionChannel;
    public d_2 textTracksChannel;
    public d_2 volumeChannel;
    public d_2 pipStateChannel;
    public d_2 pipClosedStateChannel;
    public d_2 playerInfoChannel;
    public d_2 manifestTypeChannel;
    public d_2 hdmiStateChannel;

    /**
     * playerState must be assigned before durationListener is built, because the forwarder is
     * given playerState at construction and would otherwise receive null.
     */
    public PlayerPlugin2(final PlayerType playerType) {
        this.playerType = playerType;
        playerState = new PlayerEventChannels();
        // This switch is exhaustive over PlayerType, so adding a constant will not compile until
        // it gets a channel name here.
        channelName = switch (playerType) {
            case PlayerType.MAIN -> "horizon_player";
            case PlayerType.ADVERTISEMENT -> "horizon_ad_player";
        };
        durationListener = new StreamValueForwarder(playerState);
    }

    public HorizonPlaybackController getPlayer() {
        return player;
    }

    public void setPlayer(final HorizonPlaybackController player) {
        this.player = player;
    }

    public PlayerEventChannels getPlayerState() {
        return playerState;
    }

    public l_2<Double, q_2> getDurationListener() {
        return durationListener;
    }

    /**
     * The player is built before setupChannels runs, because PositionStreamHandler is given the
     * player field directly and would otherwise hold null.
     */
    public void onAttachedToEngine(ht.a_2.b_2 binding, j_2.c_2 channelHandler) {
        channel = new j_2(binding.b(), channelName);
        channel.e(channelHandler);

        final var appContext = binding.a();
        setPlayer(new HorizonPlaybackController(appContext, channel, durationListener, playerState, playerType));
        setupChannels(binding);

        getPlayer().registerHeadsetReceiver();

        // Only the MAIN player listens for picture-in-picture broadcasts. onDetachedFromEngine
        // unregisters under the same condition; Android throws if a receiver that was never
        // registered is unregistered, so both checks must stay in step.
        if (playerType == PlayerType.MAIN) {
            var filter = new IntentFilter("com.example.player.pip.close");
            filter.addAction("com.example.player.pip.restore");
            filter.addAction("com.example.player.pip.close_and_stop");
            DeviceUtils.registerReceiver(appContext, pipReceiver, filter);
        }
    }

    /**
     * Each stream stores its sink when a listener subscribes and sets it back to null on cancel.
     * Senders check for null, so events raised with no listener are dropped. The third argument
     * gives the handler read access to whichever sink is current.
     */
    public void setupChannels(ht.a_2.b_2 binding) {
        adsChannel = new d_2(binding.b(), channelName + "/ads");
        adsChannel.d(new StreamHandler(
                (resultSink) -> {
                    playerState.setAdsSink(resultSink);
                    return q_2.a;
                },
                () -> {
                    playerState.setAdsSink(null);
                    return q_2.a;
                },
                playerState::getAdsSink
        ));
        adPlaybackErrorChannel = new d_2(binding.b(), channelName + "/adPlaybackError");
        adPlaybackErrorChannel.d(new StreamHandler(
                (resultSink) -> {
                    // Error events go into a wrapping sink instead of the raw one.
                    playerState.setAdPlaybackErrorSink(new AdPlaybackErrorSink(resultSink));
                    return q_2.a;
                },
                () -> {
                    playerState.setAdPlaybackErrorSink(null);
                    return q_2.a;
                },
                playerState::getAdPlaybackErrorSink
        ));
        scteSegmentsChannel = new d_2(binding.b(), channelName + "/scteSegments");
        scteSegmentsChannel.d(new StreamHandler(
                (resultSink) -> {
                    playerState.setScteSegmentsSink(resultSink);
                    return q_2.a;
                },
                () -> {
                    playerState.setScteSegmentsSink(null);
                    return q_2.a;
                },
                playerState::getScteSegmentsSink
        ));
        audioTracksChannel = new d_2(binding.b(), channelName + "/audioTracks");
        audioTracksChannel.d(new StreamHandler(
                (resultSink) -> {
                    playerState.setAudioTracksSink(resultSink);
                    return q_2.a;
                },
                () -> {
                    playerState.setAudioTracksSink(null);
                    return q_2.a;
                },
                playerState::getAudioTracksSink
        ));
        bitrateChannel = new d_2(binding.b(), channelName + "/bitrate");
        bitrateChannel.d(new StreamHandler(
                (resultSink) -> {
                    playerState.setBitrateSink(resultSink);
                    return q_2.a;
                },
                () -> {
                    playerState.setBitrateSink(null);
                    return q_2.a;
                },
                playerState::getBitrateSink
        ));
        durationChannel = new d_2(binding.b(), channelName + "/duration");
        durationChannel.d(new StreamHandler(
                (resultSink) -> {
                    playerState.setDurationSink(resultSink);

                    // The current value is pushed as soon as a listener subscribes, so it need not
                    // wait for the next change. A value of zero or below is not sent.
                    Number duration = getPlayer().getPlayerVolume();
                    duration = duration.doubleValue() > 0 ? duration : null;

                    if (duration != null && resultSink != null) {
                        resultSink.success(duration.doubleValue());
                    }
                    return q_2.a;
                },
                () -> {
                    playerState.setDurationSink(null);
                    return q_2.a;
                },
                playerState::getDurationSink
        ));
        errorChannel = new d_2(binding.b(), channelName + "/error");
        errorChannel.d(new StreamHandler(
                (resultSink) -> {
                    playerState.setErrorSink(new ErrorSink(resultSink));
                    return q_2.a;
                },
                () -> {
                    playerState.setErrorSink(null);
                    return q_2.a;
                },
                playerState::getErrorSink
        ));
        isSeekingChannel = new d_2(binding.b(), channelName + "/isSeeking");
        isSeekingChannel.d(new StreamHandler(
                (resultSink) -> {
                    playerState.setIsSeekingSink(resultSink);
                    return q_2.a;
                },
                () -> {
                    playerState.setIsSeekingSink(null);
                    return q_2.a;
                },
                playerState::getIsSeekingSink
        ));
        stateChannel = new d_2(binding.b(), channelName + "/state");
        stateChannel.d(new StreamHandler(
                (resultSink) -> {
                    playerState.setStateSink(resultSink);

                    // A new listener receives the current language string at once. An empty string
                    // sends nothing.
                    String playerLanguage = getPlayer().getCurrentLanguage();
                    playerLanguage = !playerLanguage.isEmpty() ? playerLanguage : null;
                    if (playerLanguage != null && resultSink != null) {
                        resultSink.success(playerLanguage);
                    }
                    return q_2.a;
                },
                () -> {
                    playerState.setStateSink(null);
                    return q_2.a;
                },
                playerState::getStateSink
        ));
        positionStreamHandler = new PositionStreamHandler(
                player,
                resultSink -> {
                    playerState.setPositionSink(resultSink);
                    return q_2.a;
                },
                () -> {
                    playerState.setPositionSink(null);
                    return q_2.a;
                },
                playerState::getPositionSink
        );
        positionChannel = new d_2(binding.b(), channelName + "/position");
        positionChannel.d(positionStreamHandler);
        textTracksChannel = new d_2(binding.b(), channelName + "/textTracks");
        textTracksChannel.d(new StreamHandler(
                resultSink -> {
                    playerState.setTextTracksSink(resultSink);
                    return q_2.a;
                },
                () -> {
                    playerState.setTextTracksSink(null);
                    return q_2.a;
                },
                playerState::getTextTracksSink
        ));
        volumeChannel = new d_2(binding.b(), channelName + "/volume");
        volumeChannel.d(new StreamHandler(
                (resultSink) -> {
                    playerState.setVolumeSink(resultSink);

                    // Unlike duration and state, the volume is always sent on subscribe when a
                    // sink is present, with no range filter.
                    if (resultSink != null) {
                        resultSink.success(getPlayer().getVolume());
                    }
                    return q_2.a;
                },
                () -> {
                    playerState.setVolumeSink(null);
                    return q_2.a;
                },
                playerState::getVolumeSink
        ));
        pipStateChannel = new d_2(binding.b(), channelName + "/pip_state");
        pipStateChannel.d(new StreamHandler(
                (resultSink) -> {
                    playerState.setPipStateSink(resultSink);
                    return q_2.a;
                },
                () -> {
                    playerState.setPipStateSink(null);
                    return q_2.a;
                },
                playerState::getPipStateSink
        ));
        pipClosedStateChannel = new d_2(binding.b(), channelName + "/pip_closed_state");
        pipClosedStateChannel.d(new StreamHandler(
                (resultSink) -> {
                    playerState.setPipClosedStateSink(resultSink);
                    return q_2.a;
                },
                () -> {
                    playerState.setPipClosedStateSink(null);
                    return q_2.a;
                },
                playerState::getPipClosedStateSink
        ));
        playerInfoChannel = new d_2(binding.b(), channelName + "/player_info");
        playerInfoChannel.d(new StreamHandler(
                (resultSink) -> {
                    playerState.setPlayerInfoSink(resultSink);
                    return q_2.a;
                },
                () -> {
                    playerState.setPlayerInfoSink(null);
                    return q_2.a;
                },
                playerState::getPlayerInfoSink
        ));
        manifestTypeChannel = new d_2(binding.b(), channelName + "/manifest_type");
        manifestTypeChannel.d(new StreamHandler(
                (resultSink) -> {
                    playerState.setManifestTypeSink(resultSink);
                    return q_2.a;
                },
                () -> {
                    playerState.setManifestTypeSink(null);
                    return q_2.a;
                },
                playerState::getManifestTypeSink
        ));
        hdmiStateChannel = new d_2(binding.b(), channelName + "/hdmiState");
        hdmiStateChannel.d(new StreamHandler(
                resultSink -> {
                    playerState.setHdmiStateSink(resultSink);
                    return q_2.a;
                },
                () -> {
                    playerState.setHdmiStateSink(null);
                    return q_2.a;
                },
                playerState::getHdmiStateSink
        ));
    }

    /**
     * Teardown mirrors onAttachedToEngine: headset receiver, method channel, then the pip receiver
     * (MAIN only), then the position stream.
     */
    public void onDetachedFromEngine(ht.a_2.b_2 binding) {
        getPlayer().unregisterHeadsetReceiver();

        channel.e(null);

        if (playerType == PlayerType.MAIN) {
            binding.a().unregisterReceiver(pipReceiver);
        }

        // The null checks let this section run even if setupChannels never assigned these fields.
        if (positionChannel != null) {
            positionChannel.d(null);
        }

        positionChannel = null;

        // The handler received the player at construction, so that reference is cleared here as
        // well as the field.
        if (positionStreamHandler != null) {
            positionStreamHandler.setPlayer(null);
        }

        positionStreamHandler = null;
    }

    /**
     * Maps the flag to "connected" or "disconnected". The value is dropped if nothing listens on
     * hdmiState.
     */
    public void sendConnectionState(boolean isConnected) {
        var result = playerState.getHdmiStateSink();
        if (result != null) {
            result.success(isConnected ? "connected" : "disconnected");
        }
    }

    @Override
    public yv.a_2 getKoin() {
        return c_2.a_2.a(this);
    }

    /**
     * Sent only on API 26 (O) and above; on older devices the call does nothing.
     */
    public void sendPipState(String state) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var result = playerState.getPipStateSink();

            if (result != null) {
                result.success(state);
            }
        }
    }

    public void setSurface(PlayerViewHolder holder) {
        getPlayer().setViewHolder(holder);
    }

    /**
     * Initialized with the instance, so the receiver already exists when onAttachedToEngine
     * registers it and can read this plugin's playerState.
     */
    public final PlayerPlugin2.PipReceiver pipReceiver = new PipReceiver();

    // Relays picture-in-picture broadcast actions to the pip event sinks.
    private class PipReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or a null action is ignored. An action outside the three below matches
            // no case and also has no effect.
            var action = intent != null ? intent.getAction() : null;

            if (action == null) {
                return;
            }

            switch (action) {
                // Close and close_and_stop emit the same pip state and differ only in the
                // closed-state value: "Closed" versus "Stopped".
                case "com.example.player.pip.close" -> {
                    sendPipState("Inactive");
                    var result = playerState.getPipClosedStateSink();
                    if (result != null) {
                        result.success("Closed");
                    }
                }
                case "com.example.player.pip.restore" -> {
                    // This writes to the pip state sink directly instead of going through
                    // sendPipState, so "Inactive" is sent whatever the SDK level.
                    var pipStateResult = playerState.getPipStateSink();

                    if (pipStateResult != null) {
                        pipStateResult.success("Inactive");
                    }
                    var result = playerState.getPipClosedStateSink();
                    if (result != null) {
                        result.success("Restored");
                    }
                }
                case "com.example.player.pip.close_and_stop" -> {
                    sendPipState("Inactive");
                    var result = playerState.getPipClosedStateSink();
                    if (result != null) {
                        result.success("Stopped");
                    }
                }
            }
        }
    }
}
