/*
 * Wraps a Cast RemoteMediaClient: it loads media, forwards playback controls and track selection,
 * and turns client callbacks into SessionListener calls. setRemoteMediaClient swaps the client and
 * moves sessionCallback and progressCallback from the old client to the new one; the client calls
 * in each command are skipped while no client is set. seekPosition is shared state: loadMedia sets
 * it, progress ticks move it while playing, a finished item resets it, and reloadMedia restarts
 * from it. On an IDLE error status the item is reloaded while retryCount is below the configured
 * limit.
 */
package app.cast3;

import app.cast.CastError;
import app.cast.ErrorCategory;
import app.cast.ErrorType;
import app.cast2.ChromeCastMedia;
import app.crash.CrashSender;
import app.json.JsonCodec;
import mapper.MediaConverter;

import cast.PlaybackEvent;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.common.api.Status;

import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.CastStatusCodes;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public final class RemoteMediaSession {

    private final SessionStatus configuration;
    private final CrashSender crashSender;
    private final JsonCodec gson;

    private final SessionListener listener;

    /**
     * Resume point in milliseconds; loadMedia, the progress callback and the IDLE-finished branch
     * write it, and reloadMedia reads it.
     */
    private long seekPosition;
    /**
     * Counts reloads made for consecutive IDLE error statuses and is compared against
     * getRetryLimit().
     */
    private int retryCount;

    /**
     * Last status cached from the client; reloadMedia takes the MediaInfo to reload from here, so
     * a null cache means no reload happens.
     */
    private MediaStatus mediaStatus;
    private RemoteMediaClient remoteMediaClient;
    /**
     * Both are created once in the constructor and moved between clients by setRemoteMediaClient.
     */
    private final RemoteMediaClient.Callback sessionCallback;
    private final RemoteMediaClient.ProgressListener progressCallback;

    public final void loadMedia(final MediaInfo mediaInfo, final long position) {
        try {
            // The media info is serialized to JSON and handed to the crash sender; any Throwable
            // raised here is caught, so a logging failure does not stop the load below.
            this.crashSender.sendCrash("push to CC " + this.gson.get().toJson(mediaInfo) + ")");
            cu.k_2.b(kotlin.Unit.INSTANCE);
        }
        catch (final Throwable throwable) {
            cu.k_2.b(kotlin.ResultKt.createFailure(throwable));
        }
        final RemoteMediaClient remoteMediaClient = this.remoteMediaClient;
        if (remoteMediaClient != null) {
            // seekPosition is updated only when a client exists, so a load attempted without a
            // client leaves the earlier position for reloadMedia.
            this.seekPosition = position;
            // The load outcome goes to resultCallback rather than statusCallback, so a successful
            // load triggers no onReady from here.
            remoteMediaClient.load(mediaInfo, new MediaLoadOptions.Builder().setPlayPosition(position).build()).setResultCallback(this.resultCallback);
        }
    }

    public final void loadIfPresent(final MediaInfo mediaInfo, final long position) {
        // Null media info, as from a cached status without media, is ignored.
        if (mediaInfo == null) {
            return;
        }
        this.loadMedia(mediaInfo, position);
    }

    public final void notifyStatus() {
        final RemoteMediaClient remoteMediaClient = this.remoteMediaClient;
        if (remoteMediaClient != null) {
            final SessionListener listener = this.listener;
            if (listener != null) {
                // The listener gets progress and status first, and requestStatus() runs whether or not a
                // listener is set.
                listener.onProgress(remoteMediaClient.getApproximateStreamPosition(), remoteMediaClient.getStreamDuration());
                listener.onMediaStatus(remoteMediaClient.getMediaStatus());
            }
            remoteMediaClient.requestStatus();
        }
    }

    /**
     * Returns true only when a client exists, the player is IDLE and the idle reason is FINISHED,
     * CANCELED, INTERRUPTED or ERROR; a missing client, any other player state or any other idle
     * reason gives false.
     */
    public final boolean isBuffering() {
        final RemoteMediaClient remoteMediaClient = this.remoteMediaClient;
        boolean buffering = false;
        final Integer playerState = (remoteMediaClient == null) ? null : Integer.valueOf(remoteMediaClient.getPlayerState());
        if (playerState != null && playerState == MediaStatus.PLAYER_STATE_IDLE) {
            final RemoteMediaClient remoteMediaClient2 = this.remoteMediaClient;
            final int idleReason = (remoteMediaClient2 == null) ? -1 : remoteMediaClient2.getIdleReason();
            if (((idleReason == MediaStatus.IDLE_REASON_FINISHED) ? true : ((idleReason == MediaStatus.IDLE_REASON_CANCELED) ? true : idleReason == MediaStatus.IDLE_REASON_INTERRUPTED)) || idleReason == MediaStatus.IDLE_REASON_ERROR) {
                buffering = true;
            }
        }
        return buffering;
    }

    public final void play() {
        final RemoteMediaClient remoteMediaClient = this.remoteMediaClient;
        if (remoteMediaClient != null) {
            remoteMediaClient.stop();
        }
    }

    public final void pause() {
        final RemoteMediaClient remoteMediaClient = this.remoteMediaClient;
        if (remoteMediaClient != null) {
            remoteMediaClient.togglePlayback();
        }
    }

    /**
     * seekPosition is not changed here; it follows the new position only through progress ticks
     * while the player is PLAYING.
     */
    public final void seekTo(final long position) {
        final RemoteMediaClient remoteMediaClient = this.remoteMediaClient;
        if (remoteMediaClient != null) {
            remoteMediaClient.seek(new MediaSeekOptions.Builder().setResumeState(0).setPosition(position).build());
        }
    }

    public final void setActiveTracks(final long[] array) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(array, "activeTrackIds");
        final RemoteMediaClient remoteMediaClient = this.remoteMediaClient;
        if (remoteMediaClient != null) {
            // The client may return null, in which case no status refresh or onReady follows.
            final PendingResult<RemoteMediaClient.MediaChannelResult> pendingResult = remoteMediaClient.setActiveMediaTracks(array);
            if (pendingResult != null) {
                pendingResult.setResultCallback(this.statusCallback);
            }
        }
    }

    /**
     * The retry limit is whatever configuration.getVolumeLevel() returns; with DefaultCastConfig
     * that is 0, so retryCount < 0 never holds and the first IDLE error is reported at once, with
     * no reload.
     */
    public final int getRetryLimit() {
        return this.configuration.getVolumeLevel();
    }

    /**
     * Gates error handling in onStatusUpdated: when false, IDLE error statuses are dropped without
     * an event, a reload or a retry-count reset.
     */
    public final boolean isEnabled() {
        return this.configuration.isConnected();
    }

    /**
     * The old client is detached before the field changes, so its callbacks stop reaching this
     * session; passing null detaches it and clears the cached status.
     */
    public final void setRemoteMediaClient(final RemoteMediaClient remoteMediaClient) {
        final RemoteMediaClient remoteMediaClient2 = this.remoteMediaClient;
        if (remoteMediaClient2 != null) {
            remoteMediaClient2.unregisterCallback(this.sessionCallback);
        }
        final RemoteMediaClient remoteMediaClient3 = this.remoteMediaClient;
        if (remoteMediaClient3 != null) {
            remoteMediaClient3.removeProgressListener(this.progressCallback);
        }
        this.remoteMediaClient = remoteMediaClient;
        MediaStatus status;
        if (remoteMediaClient == null) {
            status = null;
        }else {
            status = remoteMediaClient.getMediaStatus();
        }
        this.mediaStatus = status;
        final RemoteMediaClient remoteMediaClient4 = this.remoteMediaClient;
        if (remoteMediaClient4 != null) {
            remoteMediaClient4.registerCallback(this.sessionCallback);
        }
        final RemoteMediaClient remoteMediaClient5 = this.remoteMediaClient;
        if (remoteMediaClient5 != null) {
            // Progress is requested every 1000 ms, which paces onProgress calls and seekPosition
            // updates.
            remoteMediaClient5.addProgressListener(this.progressCallback, 1000L);
        }
    }

    public final MediaStatus getMediaStatus() {
        return this.mediaStatus;
    }

    public final void setMediaStatus(final MediaStatus mediaStatus) {
        this.mediaStatus = mediaStatus;
    }

    /**
     * Reloads the cached media from seekPosition; nothing happens when no status is cached or the
     * status has no media info.
     */
    public final void reloadMedia() {
        final MediaStatus mediaStatus = this.mediaStatus;
        if (mediaStatus != null) {
            this.loadIfPresent(mediaStatus.getMediaInfo(), this.seekPosition);
        }
    }

    /**
     * resultCallback handles load results and statusCallback handles active-track results; both
     * are assigned in the constructor.
     */
    private final ResultCallback<RemoteMediaClient.MediaChannelResult> resultCallback;
    private final ResultCallback<RemoteMediaClient.MediaChannelResult> statusCallback;

    public RemoteMediaSession(final SessionStatus configuration, final CrashSender crashSender, final JsonCodec gson, final SessionListener listener) {
        this.configuration = configuration;
        this.crashSender = crashSender;
        this.gson = gson;
        this.listener = listener;
        // Every client callback reads this.remoteMediaClient at call time rather than a captured
        // client.
        this.sessionCallback = new RemoteMediaClient.Callback() {
            @Override
            public void onAdBreakStatusUpdated() {
            }

            @Override
            public void onMetadataUpdated() {
                // The status is cached even when it is null, but the listener is only told about
                // non-null statuses.
                final RemoteMediaClient remoteMediaClient = RemoteMediaSession.this.remoteMediaClient;
                MediaStatus status;
                if (remoteMediaClient != null) {
                    status = remoteMediaClient.getMediaStatus();
                }
                else {
                    status = null;
                }
                final SessionListener sessionListener = RemoteMediaSession.this.listener;
                if (sessionListener != null && status != null) {
                    sessionListener.onMediaStatus(status);
                }
                RemoteMediaSession.this.setMediaStatus(status);
            }

            @Override
            public void onPreloadStatusUpdated() {
            }

            @Override
            public void onQueueStatusUpdated() {
            }

            @Override
            public void onSendingRemoteMediaRequest() {
            }

            @Override
            public void onStatusUpdated() {
                // With no listener, no event is built and only retryCount is reset at the end.
                final SessionListener sessionListener = RemoteMediaSession.this.listener;
                if (sessionListener != null) {
                    final RemoteMediaSession session = RemoteMediaSession.this;
                    final RemoteMediaClient remoteMediaClient = session.remoteMediaClient;
                    ChromeCastMedia chromeCastMedia = null;
                    MediaStatus status;
                    if (remoteMediaClient != null && (status = remoteMediaClient.getMediaStatus()) != null) {
                        // Converted once here for the error payload that the IDLE error case may
                        // send.
                        chromeCastMedia = MediaConverter.toChromeCastMedia(status);
                    }
                    final StringBuilder append = new StringBuilder().append("playerState: ");
                    final RemoteMediaClient remoteMediaClient2 = session.remoteMediaClient;
                    final StringBuilder append2 = append.append(remoteMediaClient2 != null ? Integer.valueOf(remoteMediaClient2.getPlayerState()) : null).append(" \n idleReason: ");
                    final RemoteMediaClient remoteMediaClient3 = session.remoteMediaClient;
                    append2.append(remoteMediaClient3 != null ? Integer.valueOf(remoteMediaClient3.getIdleReason()) : null);
                    final RemoteMediaClient remoteMediaClient4 = session.remoteMediaClient;
                    Integer playerState;
                    if (remoteMediaClient4 != null) {
                        playerState = remoteMediaClient4.getPlayerState();
                    }else {
                        playerState = null;
                    }
                    // Player states map to events in the order BUFFERING, PLAYING, PAUSED, IDLE,
                    // UNKNOWN; any other value, or a missing client, emits nothing.
                    if (playerState != null && playerState == MediaStatus.PLAYER_STATE_BUFFERING) {
                        sessionListener.onState(new PlaybackEvent.BufferingEvent(PlaybackEvent.BufferingEvent.BufferState.STARTED));
                    }
                    else if (playerState != null && playerState == MediaStatus.PLAYER_STATE_PLAYING) {
                        sessionListener.onState(PlaybackEvent.PlayingEvent.INSTANCE);
                    }
                    else if (playerState != null && playerState == MediaStatus.PLAYER_STATE_PAUSED) {
                        sessionListener.onState(PlaybackEvent.PausedEvent.INSTANCE);
                    }
                    else if (playerState != null && playerState == MediaStatus.PLAYER_STATE_IDLE) {
                        // Buffering ENDED is sent before the idle reason is examined, so it goes
                        // out even when the error branch below then reloads or returns.
                        sessionListener.onState(new PlaybackEvent.BufferingEvent(PlaybackEvent.BufferingEvent.BufferState.ENDED));
                        final RemoteMediaClient remoteMediaClient5 = session.remoteMediaClient;
                        Integer idleReason;
                        if (remoteMediaClient5 == null) {
                            idleReason = null;
                        }else {
                            idleReason = remoteMediaClient5.getIdleReason();
                        }
                        final PlaybackEvent event;
                        if (idleReason != null && idleReason == MediaStatus.IDLE_REASON_FINISHED) {
                            // A finished item resumes from 0, so a later reload does not start at
                            // the old end position.
                            session.seekPosition = 0L;
                            event = new PlaybackEvent.IdleEvent(PlaybackEvent.IdleEvent.IdleReason.Restarted.INSTANCE);
                        }
                        else if (idleReason != null && idleReason == MediaStatus.IDLE_REASON_ERROR) {
                            // When disabled, the status is dropped with no idle event and no
                            // retryCount reset.
                            if (!session.isEnabled()) {
                                return;
                            }
                            // Reload the media until the configured retry limit is reached, then report the failure
                            if (session.retryCount < session.getRetryLimit()) {
                                // With a limit of 2, two error statuses in a row cause two reloads
                                // (count 1, then 2) and the third sends the Failed event; the
                                // early return skips the reset at the end, which is what keeps the
                                // count between errors.
                                session.retryCount = session.retryCount + 1;
                                session.reloadMedia();
                                return;
                            }
                            // The raw idle reason code is carried as the error code, marked FATAL
                            // with the MEDIA_STATE category.
                            event = new PlaybackEvent.IdleEvent(new PlaybackEvent.IdleEvent.IdleReason.Failed(new CastError.CastDomainError(chromeCastMedia, idleReason, ErrorType.FATAL, ErrorCategory.MEDIA_STATE)));
                        }
                        else if (idleReason != null && idleReason == MediaStatus.IDLE_REASON_CANCELED) {
                            event = new PlaybackEvent.IdleEvent(PlaybackEvent.IdleEvent.IdleReason.Interrupted.INSTANCE);
                        }
                        else if (idleReason != null && idleReason == MediaStatus.IDLE_REASON_INTERRUPTED) {
                            event = new PlaybackEvent.IdleEvent(PlaybackEvent.IdleEvent.IdleReason.Cancelled.INSTANCE);
                        }
                        else {
                            event = new PlaybackEvent.IdleEvent(PlaybackEvent.IdleEvent.IdleReason.Finished.INSTANCE);
                        }
                        sessionListener.onState(event);
                    }
                    else if (playerState != null && playerState == MediaStatus.PLAYER_STATE_UNKNOWN) {
                        sessionListener.onState(new PlaybackEvent.BufferingEvent(PlaybackEvent.BufferingEvent.BufferState.ENDED));
                        sessionListener.onState(new PlaybackEvent.IdleEvent(PlaybackEvent.IdleEvent.IdleReason.Finished.INSTANCE));
                    }
                }
                // Any status that reaches this point, including the one that sends the Failed
                // event, starts the retry count over.
                RemoteMediaSession.this.retryCount = 0;
            }
        };
        // Forwards every progress tick, but stores the position only while PLAYING, so pausing or
        // buffering does not move the resume point.
        this.progressCallback = (position, duration) -> {
            final SessionListener sessionListener = this.listener;
            if (sessionListener != null) {
                sessionListener.onProgress(position, duration);
            }
            final RemoteMediaClient client = this.remoteMediaClient;
            if (client != null && client.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING)
                this.seekPosition = position;
        };
        this.statusCallback = mediaChannelResult -> {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mediaChannelResult, "mediaChannelResult");
            // Failed results are ignored; on success the cache is refreshed, and onReady fires
            // only when the client returned a status.
            if (mediaChannelResult.getStatus().isSuccess()) {
                final RemoteMediaClient client = this.remoteMediaClient;
                this.setMediaStatus(client != null ? client.getMediaStatus() : null);
                if (this.getMediaStatus() != null) {
                    final SessionListener sessionListener = this.listener;
                    if (sessionListener != null) {
                        sessionListener.onReady();
                    }
                }
            }
        };
        this.resultCallback = mediaChannelResult -> {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mediaChannelResult, "mediaChannelResult");
            final Status status = mediaChannelResult.getStatus();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(status, "getStatus(...)");
            final int statusCode = status.getStatusCode();
            // Failures with status codes FAILED (2100) and REPLACED (2103) are not reported
            if (!status.isSuccess()) {
                if (statusCode != CastStatusCodes.REPLACED && statusCode != CastStatusCodes.FAILED) {
                    final SessionListener sessionListener = this.listener;
                    if (sessionListener != null) {
                        ChromeCastMedia chromeCastMedia = null;
                        final MediaStatus mediaStatus = this.getMediaStatus();
                        if (mediaStatus != null) {
                            chromeCastMedia = MediaConverter.toChromeCastMedia(mediaStatus);
                        }
                        // Marked WARNING with the START_CALL_BACK category, unlike the FATAL
                        // MEDIA_STATE error from status updates; the media is null when no status
                        // was cached.
                        sessionListener.onState(new PlaybackEvent.IdleEvent(new PlaybackEvent.IdleEvent.IdleReason.Failed(new CastError.CastDomainError(chromeCastMedia, statusCode, ErrorType.WARNING, ErrorCategory.START_CALL_BACK))));
                    }
                }
            }
        };
    }

    /**
     * Receives progress, readiness, raw statuses and mapped playback events; the listener may be
     * null, and each call site in this class checks for that first.
     */
    public interface SessionListener {
        void onProgress(long position, long duration);

        void onReady();

        void onMediaStatus(MediaStatus status);

        void onState(PlaybackEvent state);
    }
}
