package player.events;

import androidx.media3.exoplayer.ExoPlaybackException;

import kotlin.jvm.internal.Intrinsics;

public final class PlaybackErrorMessagesKt {
    // Picks the message of the cause that matches the exception's type.
    public static final String errorMessage(ExoPlaybackException playbackException) {
        Intrinsics.checkNotNullParameter(playbackException, "<this>");
        // TYPE_UNEXPECTED has its own accessor, and any other value falls back to the exception's own
        // message. The result may be null, because a Throwable's message can be null.
        if (playbackException.type == ExoPlaybackException.TYPE_SOURCE) {
            return playbackException.getSourceException().getLocalizedMessage();
        } else if (playbackException.type == ExoPlaybackException.TYPE_RENDERER) {
            return playbackException.getRendererException().getLocalizedMessage();
        } else if (playbackException.type == ExoPlaybackException.TYPE_UNEXPECTED) {
            return playbackException.getUnexpectedException().getLocalizedMessage();
        } else {
            return playbackException.getMessage();
        }
    }
}
