package player.events;

import androidx.media3.exoplayer.ExoPlaybackException;

import qu.k_2;

public final class PlaybackErrorMessagesKt {
    // Picks the message of the cause that matches the exception's type.
    public static final String errorMessage(ExoPlaybackException playbackException) {
        k_2.f(playbackException, "<this>");
        // Values 2 and 3 share one accessor, and any other value falls back to the exception's own
        // message. The result may be null, because a Throwable's message can be null.
        if (playbackException.x == 0) {
            String localizedMessage = playbackException.r().getLocalizedMessage();
            return localizedMessage;
        } else if (playbackException.x == 1) {
            String localizedMessage2 = playbackException.q().getLocalizedMessage();
            return localizedMessage2;
        } else if (playbackException.x == 2 || playbackException.x == 3) {
            String localizedMessage3 = playbackException.s().getLocalizedMessage();
            return localizedMessage3;
        } else {
            String message = playbackException.getMessage();
            return message;
        }
    }
}
