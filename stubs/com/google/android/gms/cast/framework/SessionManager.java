/*
 * Stand-in for the Cast framework's SessionManager (play-services-cast-framework; not the vendor's
 * code; written for this project): keeps the current CastSession, starts one when CastContext sees
 * a stand-in device's route selected, ends it on request, on the route's unselection or when the
 * device stops its application, and tells its listeners each step (starting, then started once the
 * device has answered; ending, then ended). Only the members that the project calls.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.mediarouter.media.MediaRouter;

import castdevice.StandInCastDevice;

import com.google.android.gms.cast.CastStatusCodes;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class SessionManager {
    private final Context context;
    private final Set<SessionManagerListener<Session>> listeners = new LinkedHashSet<>();
    private CastSession current;

    SessionManager(Context context) {
        this.context = context;
    }

    public void addSessionManagerListener(SessionManagerListener<Session> listener) throws NullPointerException {
        if (listener == null) throw new NullPointerException("SessionManagerListener can't be null");
        listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.remove(listener);
    }

    public Session getCurrentSession() {
        return current;
    }

    public CastSession getCurrentCastSession() {
        return current;
    }

    /** Ends the current session; stopCasting also stops the receiver application on the device. */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = current;
        if (session == null || session.isDisconnecting() || session.isDisconnected()) {
            return;
        }
        end(session, stopCasting);
        MediaRouter.getInstance(context).unselect(MediaRouter.UNSELECT_REASON_STOPPED);
    }

    void startSession(StandInCastDevice device, MediaRouter.RouteInfo route) {
        CastSession session = current;
        if (session != null && session.routeId.equals(route.getId())
                && (session.isConnecting() || session.isConnected())) {
            return;
        }
        if (session != null) {
            end(session, false);
        }
        CastSession started = new CastSession(this, device, route.getId(), UUID.randomUUID().toString());
        current = started;
        for (SessionManagerListener<Session> listener : snapshot()) listener.onSessionStarting(started);
        post(() -> {
            if (current != started || !started.isConnecting()) return;
            if (StandInCastDevice.find(device.id) != device) {
                // The device left the network before it answered.
                started.state = Session.DISCONNECTED;
                current = null;
                for (SessionManagerListener<Session> listener : snapshot()) listener.onSessionStartFailed(started, CastStatusCodes.NETWORK_ERROR);
                return;
            }
            started.connected();
            for (SessionManagerListener<Session> listener : snapshot()) listener.onSessionStarted(started, started.getSessionId());
        });
    }

    void onRouteUnselected(MediaRouter.RouteInfo route, boolean stopCasting) {
        CastSession session = current;
        if (session != null && session.routeId.equals(route.getId())
                && (session.isConnecting() || session.isConnected())) {
            end(session, stopCasting);
        }
    }

    /** The device stopped its application: the session ends with the device's status code. */
    void stoppedByDevice(CastSession session, int statusCode) {
        if (current != session || session.isDisconnected()) return;
        session.disconnected(false);
        current = null;
        for (SessionManagerListener<Session> listener : snapshot()) listener.onSessionEnded(session, statusCode);
        MediaRouter.getInstance(context).unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED);
    }

    private void end(CastSession session, boolean stopCasting) {
        session.state = Session.DISCONNECTING;
        for (SessionManagerListener<Session> listener : snapshot()) listener.onSessionEnding(session);
        post(() -> {
            session.disconnected(stopCasting);
            if (current == session) current = null;
            for (SessionManagerListener<Session> listener : snapshot()) listener.onSessionEnded(session, CastStatusCodes.SUCCESS);
        });
    }

    private ArrayList<SessionManagerListener<Session>> snapshot() {
        return new ArrayList<>(listeners);
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}

