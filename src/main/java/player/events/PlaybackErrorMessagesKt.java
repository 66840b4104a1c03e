package player.events;

import androidx.media3.exoplayer.ExoPlaybackException;

import kotlin.jvm.internal.Intrinsics;

public final class PlaybackErrorMessagesKt {
    // Picks the message of the cause that matches the exception's type.
    public static final String errorMessage(ExoPlaybackException playbackException) {
        Intrinsics.checkNotNullParameter(playbackException, "<this>");
        // Value 2 has its own accessor, and any other value falls back to the exception's own
        // message. The result may be null, because a Throwable's message can be null.
        if (playbackException.type == 0) {
            String localizedMessage = playbackException.getSourceException().getLocalizedMessage();
            return localizedMessage;
        } else if (playbackException.type == 1) {
            String localizedMessage2 = playbackException.getRendererException().getLocalizedMessage();
            return localizedMessage2;
        } else if (playbackException.type == 2) {
            String localizedMessage3 = playbackException.getUnexpectedException().getLocalizedMessage();
            return localizedMessage3;
        } else {
            String message = playbackException.getMessage();
            return message;
        }
    }
}
