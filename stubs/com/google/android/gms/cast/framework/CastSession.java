/*
 * Stand-in for the Cast framework's CastSession (play-services-cast-framework; not the vendor's
 * code; written for this project): the session with one stand-in Cast device
 * (castdevice.StandInCastDevice). It carries the custom messages both ways by namespace, the
 * device's volume and its volume changes (Cast.Listener), and, once connected, the
 * RemoteMediaClient of the device's media. Only the members that the project calls.
 */
package com.google.android.gms.cast.framework;

import castdevice.Reply;
import castdevice.StandInCastDevice;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastStatusCodes;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * connected attaches the session to the device, builds the media client and marks the session
 * connected, and disconnected reverses this and releases the client. In between, volume and
 * outgoing messages go straight to the device. The device's callbacks arrive on the main looper:
 * status changes reach the media client while it exists, while volume changes and messages reach
 * the Cast listeners and namespace callbacks only while connected. An application stop is handed
 * to the manager.
 */
public class CastSession extends Session implements StandInCastDevice.Sender {
    final StandInCastDevice device;
    final String routeId;
    private final SessionManager manager;
    private RemoteMediaClient remoteMediaClient;
    private final Map<String, Cast.MessageReceivedCallback> messageCallbacks = new ConcurrentHashMap<>();
    private final Set<Cast.Listener> castListeners = new LinkedHashSet<>();

    CastSession(SessionManager manager, StandInCastDevice device, String routeId, String sessionId) {
        super(sessionId);
        this.manager = manager;
        this.device = device;
        this.routeId = routeId;
    }

    void connected() {
        device.connect(this);
        remoteMediaClient = new RemoteMediaClient(device);
        state = CONNECTED;
    }

    void disconnected(boolean stopApplication) {
        state = DISCONNECTED;
        device.disconnect(this, stopApplication);
        if (remoteMediaClient != null) {
            remoteMediaClient.release();
        }
        remoteMediaClient = null;
    }

    /** The client of the device's media; null until the session is connected. */
    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }

    public CastDevice getCastDevice() {
        return device.toCastDevice();
    }

    public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback) throws IOException, IllegalStateException {
        checkNamespace(namespace);
        if (callback == null) {
            messageCallbacks.remove(namespace);
        } else {
            messageCallbacks.put(namespace, callback);
        }
    }

    public void removeMessageReceivedCallbacks(String namespace) throws IOException, IllegalArgumentException {
        checkNamespace(namespace);
        messageCallbacks.remove(namespace);
    }

    public PendingResult<Status> sendMessage(String namespace, String message) {
        checkNamespace(namespace);
        if (!isConnected()) {
            return new Reply<>(new Status(CastStatusCodes.INVALID_REQUEST));
        }
        device.receive(namespace, message);
        return new Reply<>(new Status(CastStatusCodes.SUCCESS));
    }

    public void addCastListener(Cast.Listener listener) {
        if (listener != null) castListeners.add(listener);
    }

    public void removeCastListener(Cast.Listener listener) {
        castListeners.remove(listener);
    }

    public double getVolume() throws IllegalStateException {
        if (!isConnected()) throw new IllegalStateException("Not connected to a device");
        return device.getVolume();
    }

    public void setVolume(double volume) throws IOException {
        if (!isConnected()) throw new IllegalStateException("Not connected to a device");
        if (Double.isInfinite(volume) || Double.isNaN(volume)) {
            throw new IllegalArgumentException("Volume cannot be " + volume);
        }
        device.setVolume(volume);
    }

    private static void checkNamespace(String namespace) {
        if (namespace == null || namespace.isEmpty()) {
            throw new IllegalArgumentException("Channel namespace cannot be null or empty");
        }
    }

    // ---- what the device tells this session ----

    @Override
    public void onMediaStatusChanged() {
        if (remoteMediaClient != null) remoteMediaClient.onStatusFromDevice();
    }

    @Override
    public void onVolumeChanged() {
        if (!isConnected()) return;
        for (Cast.Listener listener : new LinkedHashSet<>(castListeners)) {
            listener.onVolumeChanged();
        }
    }

    @Override
    public void onMessage(String namespace, String message) {
        Cast.MessageReceivedCallback callback = messageCallbacks.get(namespace);
        if (callback != null && isConnected()) {
            callback.onMessageReceived(getCastDevice(), namespace, message);
        }
    }

    @Override
    public void onApplicationStopped(int statusCode) {
        manager.stoppedByDevice(this, statusCode);
    }
}
