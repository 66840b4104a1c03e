/*
 * Stand-in for a Cast device on the local network and the receiver application it runs (not the
 * vendor's code; written for this project). No Cast device is here: this one keeps what a receiver
 * keeps (the loaded media, its player state and position, the active tracks, the volume) and
 * answers the sender's session through the cast-framework stand-in in
 * stubs/com/google/android/gms/cast/framework. A test plugs devices in (StandInRouteProvider
 * publishes them as media routes), tells a device which tracks and duration it finds in the
 * streams it loads, and makes it send a message or stop its application.
 */
package castdevice;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInCastDevice {

    /** What the device tells the sender session connected to it. */
    public interface Sender {
        void onMediaStatusChanged();

        void onVolumeChanged();

        void onMessage(String namespace, String message);

        void onApplicationStopped(int statusCode);
    }

    private static final Map<String, StandInCastDevice> NETWORK = new LinkedHashMap<>();
    private static final List<Runnable> WATCHERS = new ArrayList<>();

    /** A device appears on the network. */
    public static synchronized StandInCastDevice plugIn(String id, String friendlyName) {
        StandInCastDevice device = new StandInCastDevice(id, friendlyName);
        NETWORK.put(id, device);
        changed();
        return device;
    }

    public static synchronized void unplugAll() {
        NETWORK.clear();
        changed();
    }

    public static synchronized List<StandInCastDevice> all() {
        return new ArrayList<>(NETWORK.values());
    }

    public static synchronized StandInCastDevice find(String id) {
        return NETWORK.get(id);
    }

    /** Runs the given task on the main looper whenever devices come or go. */
    static synchronized void watch(Runnable watcher) {
        WATCHERS.add(watcher);
    }

    static synchronized void unwatch(Runnable watcher) {
        WATCHERS.remove(watcher);
    }

    private static void changed() {
        for (Runnable watcher : new ArrayList<>(WATCHERS)) {
            post(watcher);
        }
    }

    /** The device's answers reach the sender on the main looper, after the call that asked for them. */
    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public final String id;
    public final String friendlyName;
    private Sender sender;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private double volume = 1.0;
    private List<MediaTrack> streamTracks = new ArrayList<>();
    private long streamDuration = -1L;
    private MediaInfo mediaInfo;
    private int playerState = MediaStatus.PLAYER_STATE_UNKNOWN;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    private long position;
    private long playingSince;
    private long[] activeTrackIds = new long[0];

    private StandInCastDevice(String id, String friendlyName) {
        this.id = id;
        this.friendlyName = friendlyName;
    }

    // ---- set up by a test: what the device finds in the streams it loads, and what it does ----

    /** The tracks the receiver finds in each stream it loads. */
    public void setStreamTracks(List<MediaTrack> tracks) {
        streamTracks = new ArrayList<>(tracks);
    }

    /** The duration, in milliseconds, the receiver finds in each stream it loads. */
    public void setStreamDuration(long durationMs) {
        streamDuration = durationMs;
    }

    /** Messages the receiver application got, each as "namespace message". */
    public List<String> receivedMessages() {
        return new ArrayList<>(received);
    }

    /** The receiver application sends a message to the connected sender. */
    public void sendMessage(String namespace, String message) {
        Sender connected = sender;
        if (connected != null) {
            post(() -> connected.onMessage(namespace, message));
        }
    }

    /** The receiver application stops on its own, for the given Cast status code. */
    public void stopApplication(int statusCode) {
        Sender connected = sender;
        clearMedia();
        sender = null;
        if (connected != null) {
            post(() -> connected.onApplicationStopped(statusCode));
        }
    }

    // ---- called by the sender session (the cast-framework stand-in) ----

    public CastDevice toCastDevice() {
        // CastDevice has no public constructor; it is made as the framework makes it, from its parcel.
        Parcel parcel = Parcel.obtain();
        try {
            int header = SafeParcelWriter.beginObjectHeader(parcel);
            SafeParcelWriter.writeString(parcel, 2, id, false);
            SafeParcelWriter.writeString(parcel, 4, friendlyName, false);
            SafeParcelWriter.finishObjectHeader(parcel, header);
            parcel.setDataPosition(0);
            return CastDevice.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    public synchronized void connect(Sender sender) {
        this.sender = sender;
    }

    /** The sender leaves; with stopApplication the receiver application and its media stop too. */
    public synchronized void disconnect(Sender sender, boolean stopApplication) {
        if (this.sender == sender) {
            this.sender = null;
        }
        if (stopApplication) {
            clearMedia();
        }
    }

    public void receive(String namespace, String message) {
        received.add(namespace + " " + message);
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = Math.max(0.0, Math.min(1.0, volume));
        Sender connected = sender;
        if (connected != null) {
            post(connected::onVolumeChanged);
        }
    }

    /** Loads the media and starts playing it from the position (ms); the receiver adds what it finds in the stream. */
    public synchronized void load(MediaInfo requested, long positionMs) {
        mediaInfo = new MediaInfo.Builder(requested.getContentId())
                .setStreamType(requested.getStreamType())
                .setContentType(requested.getContentType())
                .setCustomData(requested.getCustomData())
                .setMetadata(requested.getMetadata())
                .setStreamDuration(streamDuration)
                .setMediaTracks(streamTracks)
                .build();
        activeTrackIds = new long[0];
        position = Math.max(0L, positionMs);
        play();
    }

    public synchronized void play() {
        if (mediaInfo == null) return;
        if (playerState != MediaStatus.PLAYER_STATE_PLAYING) {
            playingSince = SystemClock.uptimeMillis();
        }
        playerState = MediaStatus.PLAYER_STATE_PLAYING;
        idleReason = MediaStatus.IDLE_REASON_NONE;
        statusChanged();
    }

    public synchronized void pause() {
        if (mediaInfo == null) return;
        position = getPosition();
        playerState = MediaStatus.PLAYER_STATE_PAUSED;
        statusChanged();
    }

    /** Stops the media: the player goes idle, cancelled. */
    public synchronized void stop() {
        if (mediaInfo == null) return;
        position = getPosition();
        playerState = MediaStatus.PLAYER_STATE_IDLE;
        idleReason = MediaStatus.IDLE_REASON_CANCELED;
        statusChanged();
    }

    /** resumeState: 0 keeps the player state, 1 plays, 2 pauses (MediaSeekOptions.RESUME_STATE_*). */
    public synchronized void seek(long positionMs, int resumeState) {
        if (mediaInfo == null) return;
        position = Math.max(0L, positionMs);
        playingSince = SystemClock.uptimeMillis();
        if (resumeState == 1) play();
        else if (resumeState == 2) pause();
        else statusChanged();
    }

    public synchronized void setActiveTrackIds(long[] ids) {
        if (mediaInfo == null) return;
        activeTrackIds = ids.clone();
        statusChanged();
    }

    public synchronized int getPlayerState() {
        return mediaInfo == null ? MediaStatus.PLAYER_STATE_UNKNOWN : playerState;
    }

    public synchronized int getIdleReason() {
        return mediaInfo == null ? MediaStatus.IDLE_REASON_NONE : idleReason;
    }

    /** The position in ms: while playing it moves on with the clock, up to the duration. */
    public synchronized long getPosition() {
        if (mediaInfo == null) return 0L;
        long now = position;
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            now += SystemClock.uptimeMillis() - playingSince;
            position = now;
            playingSince = SystemClock.uptimeMillis();
        }
        return streamDuration > 0 ? Math.min(now, streamDuration) : now;
    }

    public synchronized long getDuration() {
        return mediaInfo == null ? 0L : Math.max(0L, mediaInfo.getStreamDuration());
    }

    /** The receiver's media status, or null while it has no media. */
    public synchronized MediaStatus getMediaStatus() {
        if (mediaInfo == null) return null;
        return new MediaStatus.Builder()
                .setMediaInfo(mediaInfo)
                .setPlayerState(playerState)
                .setIdleReason(idleReason)
                .setStreamPosition(getPosition())
                .setStreamVolume(volume)
                .setActiveTrackIds(activeTrackIds)
                .setPlaybackRate(1.0)
                .build();
    }

    private void clearMedia() {
        mediaInfo = null;
        activeTrackIds = new long[0];
        position = 0L;
        playerState = MediaStatus.PLAYER_STATE_UNKNOWN;
        idleReason = MediaStatus.IDLE_REASON_NONE;
    }

    private void statusChanged() {
        Sender connected = sender;
        if (connected != null) {
            post(connected::onMediaStatusChanged);
        }
    }
}

