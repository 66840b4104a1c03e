/*
 * Turns player events into Conviva player states. onEvents filters event batches, toConvivaState
 * maps the playback state and playWhenReady to a single state, and report sends that state through
 * the tracker's videoAnalytics, which it reads anew on every call.
 */
package app.conviva;

import androidx.media3.common.Player;

import com.conviva.sdk.ConvivaSdkConstants;
import com.conviva.sdk.ConvivaVideoAnalytics;

/**
 * Player listener that ConvivaTracker attaches to the current player: it reports the player
 * state to the tracker's video analytics session, and nothing while no session exists.
 */
public final class PlayerStateListener implements Player.Listener {
    public final ConvivaTracker tracker;
    public Player player;

    public PlayerStateListener(ConvivaTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        this.player = player;
        // An isPlaying change alone also triggers a report. The mapping reads only the playback
        // state and playWhenReady, so such a report may resend the state already reported.
        if (events.containsAny(Player.EVENT_PLAYBACK_STATE_CHANGED, Player.EVENT_PLAY_WHEN_READY_CHANGED, Player.EVENT_IS_PLAYING_CHANGED)) {
            report(toConvivaState(player.getPlaybackState(), player.getPlayWhenReady()));
        }
    }

    public static ConvivaSdkConstants.PlayerState toConvivaState(int playbackState, boolean playWhenReady) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                return ConvivaSdkConstants.PlayerState.BUFFERING;
            case Player.STATE_READY:
                // playWhenReady matters only here: STATE_READY with playWhenReady true gives
                // PLAYING, and with false gives PAUSED. STATE_BUFFERING gives BUFFERING either
                // way.
                return playWhenReady ? ConvivaSdkConstants.PlayerState.PLAYING : ConvivaSdkConstants.PlayerState.PAUSED;
            case Player.STATE_IDLE:
            case Player.STATE_ENDED:
                return ConvivaSdkConstants.PlayerState.STOPPED;
            default:
                return ConvivaSdkConstants.PlayerState.UNKNOWN;
        }
    }

    public void report(ConvivaSdkConstants.PlayerState state) {
        // A null videoAnalytics drops the state silently; it is not queued for a later session.
        ConvivaVideoAnalytics analytics = tracker.videoAnalytics;
        if (analytics != null) {
            analytics.reportPlaybackMetric(ConvivaSdkConstants.PLAYBACK.PLAYER_STATE, state);
        }
    }
}
