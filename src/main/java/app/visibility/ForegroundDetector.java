/*
 * Works out whether the app is in the foreground from activity lifecycle callbacks and pushes that
 * state to every registered view and to one listener. onActivityStarted marks foreground.
 * onActivityStopped marks background only when the process importance is not foreground and no
 * visible tracked view holds window focus. setBackground acts only on an actual change, and it
 * notifies only between start() and stop(). start also pushes the current state to every view at
 * once.
 */
package app.visibility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import tracking.ViewTracker;

public class ForegroundDetector implements Application.ActivityLifecycleCallbacks {

    public interface ForegroundListener {
        void onForegroundChanged(boolean isForeground);
    }

    @SuppressLint("StaticFieldLeak") public static ForegroundDetector instance = new ForegroundDetector();

    public static ForegroundDetector getInstance() {
        return instance;
    }

    /**
     * True between start() and stop(). While false, background still follows changes, but no view
     * or listener is told.
     */
    public boolean foregroundStarted;

    public ForegroundListener foregroundListener;
    public boolean background;

    /**
     * Only an Application can register these callbacks; any other Context, such as an Activity, is
     * ignored.
     */
    public void register(Context context) {
        if (context instanceof Application) {
            ((Application) context)
                .registerActivityLifecycleCallbacks(this);
        }
    }

    public void setListener(ForegroundListener listener) {
        foregroundListener = listener;
    }

    /**
     * Example: while started with background false, setBackground(true) stores it, tells each view
     * setForeground(false) and calls the listener with false. A repeated setBackground(true) then
     * does nothing.
     */
    public final void setBackground(boolean isBackground) {
        if (background != isBackground) {
            background = isBackground;
            if (foregroundStarted) {
                this.notifyViews();
                if (foregroundListener != null) {
                    foregroundListener.onForegroundChanged(!isBackground);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        setBackground(false);
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {

        ActivityManager.RunningAppProcessInfo info = this.getMemoryInfo();

        // getMyMemoryState fills in this process's importance, which is compared with
        // IMPORTANCE_FOREGROUND.
        boolean foregroundActivity = info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        boolean focusedWindow = false;

        // A tracked view that still holds window focus keeps the app in the foreground.
        for (ViewTracker view : ViewRegistry.getInstance().getVisibleViews()) {
            if (view.isTracked()) {
                View v = view.getView();
                if (v != null && v.hasWindowFocus()) {
                    focusedWindow = true;
                }
            }
        }

        // Background only when both checks fail. A process that is not foreground and has no
        // focused tracked view gives setBackground(true); either check passing gives false.
        this.setBackground(!foregroundActivity && !focusedWindow);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Resets background before notifying, so every view is told it is in the foreground whatever
     * the earlier state was.
     */
    public void start() {
        foregroundStarted = true;
        background = false;
        notifyViews();
    }

    /**
     * Drops the listener and resets background without notifying any view.
     */
    public void stop() {
        foregroundStarted = false;
        background = false;
        foregroundListener = null;
    }

    public ActivityManager.RunningAppProcessInfo getMemoryInfo() {

        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);

        return info;
    }

    /**
     * Goes through all registered views, not only the visible ones.
     */
    public final void notifyViews() {
        boolean isForeground = !background;
        for (ViewTracker view : ViewRegistry.getInstance().getViews()) {
            view.getViewAccessor().setForeground(isForeground);
        }
    }
}
