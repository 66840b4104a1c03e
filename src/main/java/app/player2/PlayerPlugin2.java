/*
 * Bridges one native playback controller to Flutter through a method channel for commands and a
 * set of event channels whose sinks are held in one shared PlayerEventChannels object. The
 * constructor picks the channel-name prefix from the PlayerType. onAttachedToEngine then builds
 * the controller, wires every event channel and, for the main player only, listens for
 * picture-in-picture broadcasts; onDetachedFromEngine undoes the receiver registrations and the
 * position wiring. Each event channel stores its sink when Dart starts listening and clears it to
 * null on cancel, so every push in this code checks for a null sink first. The controller, the
 * duration forwarder and the pip receiver all write into that same PlayerEventChannels instance.
 */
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

import kotlin.Unit;

import player.events.StreamValueForwarder;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.functions.Function1;

import device.DeviceUtils;

import org.koin.core.KoinComponent;

/**
 * Implements KoinComponent by resolving through the process-wide Koin context returned from
 * getKoin.
 */
public final class PlayerPlugin2 implements KoinComponent {
    public final PlayerType playerType;
    public final String channelName;
    /**
     * Public and mutable; every onAttachedToEngine call replaces it. The listen callbacks read it
     * through getPlayer when Dart subscribes, so they see whichever controller is current at that
     * moment.
     */
    public HorizonPlaybackController player;
    /**
     * Kept in a field, unlike the other stream handlers, so onDetachedFromEngine can take the
     * controller away from it.
     */
    public PositionStreamHandler positionStreamHandler;
    public MethodChannel channel;
    /**
     * One sink registry shared by the listen callbacks, the duration forwarder, the controller and
     * the pip receiver; a null sink means Dart is not listening on that stream.
     */
    public final PlayerEventChannels playerState;
    public final StreamValueForwarder durationListener;
    public EventChannel adsChannel;
    public EventChannel adPlaybackErrorChannel;
    public EventChannel scteSegmentsChannel;
    public EventChannel audioTracksChannel;
    public EventChannel bitrateChannel;
    public EventChannel durationChannel;
    public EventChannel errorChannel;
    public EventChannel isSeekingChannel;
    public EventChannel stateChannel;
    public EventChannel positionChannel;
    public EventChannel textTracksChannel;
    public EventChannel volumeChannel;
    public EventChannel pipStateChannel;
    public EventChannel pipClosedStateChannel;
    public EventChannel playerInfoChannel;
    public EventChannel manifestTypeChannel;
    public EventChannel hdmiStateChannel;

    public PlayerPlugin2(final PlayerType playerType) {
        this.playerType = playerType;
        playerState = new PlayerEventChannels();
        // A switch expression over an enum must be exhaustive, so adding a PlayerType constant
        // stops this from compiling until that constant gets its own channel prefix.
        channelName = switch (playerType) {
            case MAIN -> "horizon_player";
            case ADVERTISEMENT -> "horizon_ad_player";
        };
        // Built only after playerState is assigned, so the forwarder and this plugin hold the same
        // registry; it is later handed to the controller as its duration callback.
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

    public Function1<Double, Unit> getDurationListener() {
        return durationListener;
    }

    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding, MethodChannel.MethodCallHandler channelHandler) {
        // The command handler comes from the caller. The channel must exist before the controller
        // is built, because the controller receives it as a constructor argument.
        channel = new MethodChannel(binding.getBinaryMessenger(), channelName);
        channel.setMethodCallHandler(channelHandler);

        final var appContext = binding.getApplicationContext();
        // Must run before setupChannels: the position handler captures the player field directly
        // when it is constructed, and would hold null if the controller were not set yet.
        setPlayer(new HorizonPlaybackController(appContext, channel, durationListener, playerState, playerType));
        setupChannels(binding);

        getPlayer().registerHeadsetReceiver();

        // Only the main player listens for these actions, and onDetachedFromEngine unregisters
        // under the same condition. Unregistering a receiver that was never registered throws on
        // Android, so the two checks must stay in step.
        if (playerType == PlayerType.MAIN) {
            var filter = new IntentFilter("com.melvato.horizonx.pip.close");
            filter.addAction("com.melvato.horizonx.pip.restore");
            filter.addAction("com.melvato.horizonx.pip.close_and_stop");
            DeviceUtils.registerReceiver(appContext, pipReceiver, filter);
        }
    }

    /**
     * Each channel is named by appending a suffix to the prefix, for example MAIN with "/ads"
     * gives "horizon_player/ads" and ADVERTISEMENT gives "horizon_ad_player/ads". This keeps the
     * two player types apart on one messenger. Each StreamHandler receives a store-on-listen
     * callback, a clear-on-cancel callback and a getter for the stored sink. Precondition: the
     * player is already set.
     */
    public void setupChannels(FlutterPlugin.FlutterPluginBinding binding) {
        adsChannel = new EventChannel(binding.getBinaryMessenger(), channelName + "/ads");
        adsChannel.setStreamHandler(new StreamHandler(
                (resultSink) -> {
                    playerState.setAdsSink(resultSink);
                    return Unit.INSTANCE;
                },
                () -> {
                    playerState.setAdsSink(null);
                    return Unit.INSTANCE;
                },
                playerState::getAdsSink
        ));
        adPlaybackErrorChannel = new EventChannel(binding.getBinaryMessenger(), channelName + "/adPlaybackError");
        adPlaybackErrorChannel.setStreamHandler(new StreamHandler(
                (resultSink) -> {
                    // The raw sink is wrapped before it is stored, so the getter hands back the
                    // AdPlaybackErrorSink wrapper rather than the raw sink.
                    playerState.setAdPlaybackErrorSink(new AdPlaybackErrorSink(resultSink));
                    return Unit.INSTANCE;
                },
                () -> {
                    playerState.setAdPlaybackErrorSink(null);
                    return Unit.INSTANCE;
                },
                playerState::getAdPlaybackErrorSink
        ));
        scteSegmentsChannel = new EventChannel(binding.getBinaryMessenger(), channelName + "/scteSegments");
        scteSegmentsChannel.setStreamHandler(new StreamHandler(
                (resultSink) -> {
                    playerState.setScteSegmentsSink(resultSink);
                    return Unit.INSTANCE;
                },
                () -> {
                    playerState.setScteSegmentsSink(null);
                    return Unit.INSTANCE;
                },
                playerState::getScteSegmentsSink
        ));
        audioTracksChannel = new EventChannel(binding.getBinaryMessenger(), channelName + "/audioTracks");
        audioTracksChannel.setStreamHandler(new StreamHandler(
                (resultSink) -> {
                    playerState.setAudioTracksSink(resultSink);
                    return Unit.INSTANCE;
                },
                () -> {
                    playerState.setAudioTracksSink(null);
                    return Unit.INSTANCE;
                },
                playerState::getAudioTracksSink
        ));
        bitrateChannel = new EventChannel(binding.getBinaryMessenger(), channelName + "/bitrate");
        bitrateChannel.setStreamHandler(new StreamHandler(
                (resultSink) -> {
                    playerState.setBitrateSink(resultSink);
                    return Unit.INSTANCE;
                },
                () -> {
                    playerState.setBitrateSink(null);
                    return Unit.INSTANCE;
                },
                playerState::getBitrateSink
        ));
        durationChannel = new EventChannel(binding.getBinaryMessenger(), channelName + "/duration");
        durationChannel.setStreamHandler(new StreamHandler(
                (resultSink) -> {
                    playerState.setDurationSink(resultSink);

                    // Replays the current duration to a new listener so Dart need not wait for the
                    // next change. Non-positive values become null and are not sent: 0 sends
                    // nothing, while 120.5 sends 120.5.
                    Number duration = getPlayer().getPlaybackTimeSeconds();
                    duration = duration.doubleValue() > 0 ? duration : null;

                    if (duration != null && resultSink != null) {
                        resultSink.success(duration.doubleValue());
                    }
                    return Unit.INSTANCE;
                },
                () -> {
                    playerState.setDurationSink(null);
                    return Unit.INSTANCE;
                },
                playerState::getDurationSink
        ));
        errorChannel = new EventChannel(binding.getBinaryMessenger(), channelName + "/error");
        errorChannel.setStreamHandler(new StreamHandler(
                (resultSink) -> {
                    // As with ad playback errors, the stored sink is an ErrorSink wrapper around
                    // the raw one.
                    playerState.setErrorSink(new ErrorSink(resultSink));
                    return Unit.INSTANCE;
                },
                () -> {
                    playerState.setErrorSink(null);
                    return Unit.INSTANCE;
                },
                playerState::getErrorSink
        ));
        isSeekingChannel = new EventChannel(binding.getBinaryMessenger(), channelName + "/isSeeking");
        isSeekingChannel.setStreamHandler(new StreamHandler(
                (resultSink) -> {
                    playerState.setIsSeekingSink(resultSink);
                    return Unit.INSTANCE;
                },
                () -> {
                    playerState.setIsSeekingSink(null);
                    return Unit.INSTANCE;
                },
                playerState::getIsSeekingSink
        ));
        stateChannel = new EventChannel(binding.getBinaryMessenger(), channelName + "/state");
        stateChannel.setStreamHandler(new StreamHandler(
                (resultSink) -> {
                    playerState.setStateSink(resultSink);

                    // Replays the current state on subscribe. An empty string becomes null and is
                    // skipped, while any non-empty value is sent as is.
                    String playerLanguage = getPlayer().getPlayerState();
                    playerLanguage = !playerLanguage.isEmpty() ? playerLanguage : null;
                    if (playerLanguage != null && resultSink != null) {
                        resultSink.success(playerLanguage);
                    }
                    return Unit.INSTANCE;
                },
                () -> {
                    playerState.setStateSink(null);
                    return Unit.INSTANCE;
                },
                playerState::getStateSink
        ));
        // Receives the player field value at construction, not a getter, so it keeps that
        // controller until onDetachedFromEngine calls setPlayer(null) on it.
        positionStreamHandler = new PositionStreamHandler(
                player,
                resultSink -> {
                    playerState.setPositionSink(resultSink);
                    return Unit.INSTANCE;
                },
                () -> {
                    playerState.setPositionSink(null);
                    return Unit.INSTANCE;
                },
                playerState::getPositionSink
        );
        positionChannel = new EventChannel(binding.getBinaryMessenger(), channelName + "/position");
        positionChannel.setStreamHandler(positionStreamHandler);
        textTracksChannel = new EventChannel(binding.getBinaryMessenger(), channelName + "/textTracks");
        textTracksChannel.setStreamHandler(new StreamHandler(
                resultSink -> {
                    playerState.setTextTracksSink(resultSink);
                    return Unit.INSTANCE;
                },
                () -> {
                    playerState.setTextTracksSink(null);
                    return Unit.INSTANCE;
                },
                playerState::getTextTracksSink
        ));
        volumeChannel = new EventChannel(binding.getBinaryMessenger(), channelName + "/volume");
        volumeChannel.setStreamHandler(new StreamHandler(
                (resultSink) -> {
                    playerState.setVolumeSink(resultSink);

                    // Unlike duration and state, the volume is sent on every subscribe with a
                    // non-null sink, whatever its value.
                    if (resultSink != null) {
                        resultSink.success(getPlayer().getPlayerVolume());
                    }
                    return Unit.INSTANCE;
                },
                () -> {
                    playerState.setVolumeSink(null);
                    return Unit.INSTANCE;
                },
                playerState::getVolumeSink
        ));
        pipStateChannel = new EventChannel(binding.getBinaryMessenger(), channelName + "/pip_state");
        pipStateChannel.setStreamHandler(new StreamHandler(
                (resultSink) -> {
                    playerState.setPipStateSink(resultSink);
                    return Unit.INSTANCE;
                },
                () -> {
                    playerState.setPipStateSink(null);
                    return Unit.INSTANCE;
                },
                playerState::getPipStateSink
        ));
        pipClosedStateChannel = new EventChannel(binding.getBinaryMessenger(), channelName + "/pip_closed_state");
        pipClosedStateChannel.setStreamHandler(new StreamHandler(
                (resultSink) -> {
                    playerState.setPipClosedStateSink(resultSink);
                    return Unit.INSTANCE;
                },
                () -> {
                    playerState.setPipClosedStateSink(null);
                    return Unit.INSTANCE;
                },
                playerState::getPipClosedStateSink
        ));
        playerInfoChannel = new EventChannel(binding.getBinaryMessenger(), channelName + "/player_info");
        playerInfoChannel.setStreamHandler(new StreamHandler(
                (resultSink) -> {
                    playerState.setPlayerInfoSink(resultSink);
                    return Unit.INSTANCE;
                },
                () -> {
                    playerState.setPlayerInfoSink(null);
                    return Unit.INSTANCE;
                },
                playerState::getPlayerInfoSink
        ));
        manifestTypeChannel = new EventChannel(binding.getBinaryMessenger(), channelName + "/manifest_type");
        manifestTypeChannel.setStreamHandler(new StreamHandler(
                (resultSink) -> {
                    playerState.setManifestTypeSink(resultSink);
                    return Unit.INSTANCE;
                },
                () -> {
                    playerState.setManifestTypeSink(null);
                    return Unit.INSTANCE;
                },
                playerState::getManifestTypeSink
        ));
        hdmiStateChannel = new EventChannel(binding.getBinaryMessenger(), channelName + "/hdmiState");
        hdmiStateChannel.setStreamHandler(new StreamHandler(
                resultSink -> {
                    playerState.setHdmiStateSink(resultSink);
                    return Unit.INSTANCE;
                },
                () -> {
                    playerState.setHdmiStateSink(null);
                    return Unit.INSTANCE;
                },
                playerState::getHdmiStateSink
        ));
    }

    /**
     * Precondition: onAttachedToEngine has run, since both the controller and the method channel
     * are dereferenced without null checks. The position channel and its handler are cleared here.
     */
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        getPlayer().unregisterHeadsetReceiver();

        channel.setMethodCallHandler(null);

        if (playerType == PlayerType.MAIN) {
            // Unregisters through the application context, the same one that was passed to
            // DeviceUtils.registerReceiver during attach.
            binding.getApplicationContext().unregisterReceiver(pipReceiver);
        }

        if (positionChannel != null) {
            positionChannel.setStreamHandler(null);
        }

        positionChannel = null;

        if (positionStreamHandler != null) {
            // Detaches the controller from the position handler before the field is dropped, so
            // the handler no longer holds the controller.
            positionStreamHandler.setPlayer(null);
        }

        positionStreamHandler = null;
    }

    /**
     * Maps the flag to a string for Dart: true sends "connected" and false sends "disconnected".
     * Nothing is sent when no one listens on the hdmiState stream.
     */
    public void sendConnectionState(boolean isConnected) {
        var result = playerState.getHdmiStateSink();
        if (result != null) {
            result.success(isConnected ? "connected" : "disconnected");
        }
    }

    /**
     * Resolves against the global Koin context, not a scoped one.
     */
    @Override
    public org.koin.core.Koin getKoin() {
        return org.koin.core.context.GlobalContext.get().getKoin();
    }

    public void sendPipState(String state) {
        // Below API 26 (Android O) the state is dropped even when a sink is set.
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
     * Field initializers run before the constructor body, so this receiver already exists when
     * onAttachedToEngine registers it or onDetachedFromEngine unregisters it.
     */
    public final PlayerPlugin2.PipReceiver pipReceiver = new PipReceiver();

    // Relays picture-in-picture broadcast actions to the pip event sinks.
    private class PipReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent and an intent without an action are treated alike and ignored.
            var action = intent != null ? intent.getAction() : null;

            if (action == null) {
                return;
            }

            // Actions other than the three registered ones fall through without effect. Each case
            // sends "Inactive" on the pip state stream and then a case-specific value on the pip
            // closed stream.
            switch (action) {
                case "com.melvato.horizonx.pip.close" -> {
                    sendPipState("Inactive");
                    var result = playerState.getPipClosedStateSink();
                    if (result != null) {
                        result.success("Closed");
                    }
                }
                // Unlike the other two cases, this writes "Inactive" straight to the pip state
                // sink rather than through sendPipState, so it is sent whatever the API level.
                case "com.melvato.horizonx.pip.restore" -> {
                    var pipStateResult = playerState.getPipStateSink();

                    if (pipStateResult != null) {
                        pipStateResult.success("Inactive");
                    }
                    var result = playerState.getPipClosedStateSink();
                    if (result != null) {
                        result.success("Restored");
                    }
                }
                // Differs from the plain close case only in the value sent on the closed stream:
                // "Stopped" instead of "Closed".
                case "com.melvato.horizonx.pip.close_and_stop" -> {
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
