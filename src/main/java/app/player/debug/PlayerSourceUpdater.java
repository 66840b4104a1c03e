package app.player.debug;

import android.os.Handler;
import android.os.Looper;

import androidx.media3.exoplayer.source.MediaSource;

import androidx.media3.exoplayer.ExoPlayer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.functions.Function0;

/**
 * Posts to the main looper and, while the player is set to play, prepares it
 * again with the media source obtained from the supplier.
 */
public final class PlayerSourceUpdater implements Runnable {
    public final Handler handler;
    public final Function0<MediaSource> mediaSourceProvider;
    public final ExoPlayer player;

    public PlayerSourceUpdater(@Nullable ExoPlayer exoPlayerInstance, @NotNull Function0<? extends MediaSource> mediaSource) {
        this.player = exoPlayerInstance;
        this.mediaSourceProvider = (Function0<MediaSource>) mediaSource;
        // The handler is bound to the main looper whatever thread constructs this object.
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Does nothing if the player is null, if getPlayWhenReady() is false, or if the supplier returns null.
     */
    public static final void reloadIfPlaying(PlayerSourceUpdater playerSourceUpdater) {
        ExoPlayer exoPlayerInstance = playerSourceUpdater.player;
        if (exoPlayerInstance == null || !exoPlayerInstance.getPlayWhenReady()) {
            return;
        }
        MediaSource mediaSource = playerSourceUpdater.mediaSourceProvider.invoke();
        if (mediaSource != null) {
            exoPlayerInstance.prepare(mediaSource, false, true);
        }
    }

    @Override // java.lang.Runnable
    public void run() {
        // run() only posts the work. The player state is checked later on the main thread, not at
        // the moment run() is called.
        this.handler.post(() -> reloadIfPlaying(this));
    }
}
