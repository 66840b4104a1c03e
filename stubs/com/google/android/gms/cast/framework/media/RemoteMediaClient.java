/*
 * Stand-in for the Cast framework's RemoteMediaClient (play-services-cast-framework; not the
 * vendor's code; written for this project): the client of the media on one stand-in Cast device
 * (castdevice.StandInCastDevice), made by CastSession once it is connected. Requests go to the
 * device, whose status comes back to the registered callbacks (onStatusUpdated, and
 * onMetadataUpdated when the media changed); the progress listeners hear the position every period
 * while media is loaded. Only the members that the project calls.
 */
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;

import castdevice.Reply;
import castdevice.StandInCastDevice;

import com.google.android.gms.cast.CastStatusCodes;
import com.google.android.gms.cast.MediaError;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class RemoteMediaClient {

    public abstract static class Callback {
        public void onStatusUpdated() {
        }

        public void onMetadataUpdated() {
        }

        public void onQueueStatusUpdated() {
        }

        public void onPreloadStatusUpdated() {
        }

        public void onSendingRemoteMediaRequest() {
        }

        public void onAdBreakStatusUpdated() {
        }

        public void onMediaError(MediaError error) {
        }
    }

    public interface ProgressListener {
        void onProgressUpdated(long progressMs, long durationMs);
    }

    public interface MediaChannelResult extends Result {
        JSONObject getCustomData();

        MediaError getMediaError();
    }

    private final StandInCastDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<Callback> callbacks = new LinkedHashSet<>();
    private final Map<ProgressListener, Runnable> progressListeners = new LinkedHashMap<>();
    private MediaInfo lastMedia;
    private boolean released;

    /** Made by CastSession for its connected device. */
    public RemoteMediaClient(StandInCastDevice device) {
        this.device = device;
    }

    /** The session ended: requests no longer reach the device, and progress stops. */
    public void release() {
        released = true;
        for (Runnable tick : progressListeners.values()) main.removeCallbacks(tick);
        progressListeners.clear();
    }

    public void registerCallback(Callback callback) {
        if (callback != null) callbacks.add(callback);
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /** Reports progress every periodMs while media is loaded; false for a period of 0 or less. */
    public boolean addProgressListener(ProgressListener listener, long periodMs) {
        if (listener == null || periodMs <= 0 || progressListeners.containsKey(listener)) return false;
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                if (released || !progressListeners.containsKey(listener)) return;
                if (device.getMediaStatus() != null) {
                    listener.onProgressUpdated(device.getPosition(), device.getDuration());
                }
                main.postDelayed(this, periodMs);
            }
        };
        progressListeners.put(listener, tick);
        main.postDelayed(tick, periodMs);
        return true;
    }

    public void removeProgressListener(ProgressListener listener) {
        Runnable tick = progressListeners.remove(listener);
        if (tick != null) main.removeCallbacks(tick);
    }

    public PendingResult<MediaChannelResult> load(MediaInfo mediaInfo, MediaLoadOptions options) {
        if (released || mediaInfo == null) return reply(CastStatusCodes.INVALID_REQUEST);
        // This stub raises onSendingRemoteMediaRequest only for load, while the framework raises
        // it for each request it sends to the receiver.
        for (Callback callback : new ArrayList<>(callbacks)) callback.onSendingRemoteMediaRequest();
        device.load(mediaInfo, options.getPlayPosition());
        return reply(CastStatusCodes.SUCCESS);
    }

    public PendingResult<MediaChannelResult> requestStatus() {
        if (released) return reply(CastStatusCodes.INVALID_REQUEST);
        main.post(this::onStatusFromDevice);
        return reply(CastStatusCodes.SUCCESS);
    }

    public PendingResult<MediaChannelResult> stop() {
        if (!hasMedia()) return reply(CastStatusCodes.INVALID_REQUEST);
        device.stop();
        return reply(CastStatusCodes.SUCCESS);
    }

    /** Plays when paused or idle, pauses when playing. */
    public void togglePlayback() {
        if (!hasMedia()) return;
        if (device.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
            device.pause();
        } else {
            device.play();
        }
    }

    public PendingResult<MediaChannelResult> seek(MediaSeekOptions options) {
        if (!hasMedia()) return reply(CastStatusCodes.INVALID_REQUEST);
        device.seek(options.getPosition(), options.getResumeState());
        return reply(CastStatusCodes.SUCCESS);
    }

    public PendingResult<MediaChannelResult> setActiveMediaTracks(long[] trackIds) {
        if (trackIds == null) throw new IllegalArgumentException("trackIds cannot be null");
        if (!hasMedia()) return reply(CastStatusCodes.INVALID_REQUEST);
        device.setActiveTrackIds(trackIds);
        return reply(CastStatusCodes.SUCCESS);
    }

    public MediaStatus getMediaStatus() {
        return released ? null : device.getMediaStatus();
    }

    public long getApproximateStreamPosition() {
        return released ? 0L : device.getPosition();
    }

    public long getStreamDuration() {
        return released ? 0L : device.getDuration();
    }

    public int getPlayerState() {
        return released ? MediaStatus.PLAYER_STATE_UNKNOWN : device.getPlayerState();
    }

    public int getIdleReason() {
        return released ? MediaStatus.IDLE_REASON_NONE : device.getIdleReason();
    }

    /** A status from the device reaches the callbacks. */
    public void onStatusFromDevice() {
        if (released) return;
        MediaStatus status = device.getMediaStatus();
        MediaInfo media = status != null ? status.getMediaInfo() : null;
        boolean metadataChanged = media != lastMedia;
        lastMedia = media;
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onStatusUpdated();
            if (metadataChanged) callback.onMetadataUpdated();
        }
    }

    private boolean hasMedia() {
        return !released && device.getMediaStatus() != null;
    }

    private static PendingResult<MediaChannelResult> reply(int statusCode) {
        Status status = new Status(statusCode);
        return new Reply<>(new MediaChannelResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public JSONObject getCustomData() {
                return null;
            }

            @Override
            public MediaError getMediaError() {
                return null;
            }
        });
    }
}
