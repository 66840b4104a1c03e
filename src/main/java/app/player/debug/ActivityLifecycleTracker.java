/*
 * Shares one screen-on request and one lifecycle-callback registration among any number of users
 * by counting calls. Only the step from 0 to 1 in acquire and from 1 to 0 in release touch the
 * activity, so each acquire needs a matching release. Unregistering goes through the application
 * of the context passed to release.
 */
package app.player.debug;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import org.jetbrains.annotations.NotNull;

import player.events.ActivityVisibilityCallbacks;

import screen.DisplayUtilsKt;

/**
 * Reference-counted helper: the first {@link #acquire} calls
 * {@code DisplayUtilsKt.keepScreenOn} and registers lifecycle callbacks on the
 * activity's application; the matching last {@link #release} undoes both.
 */
public final class ActivityLifecycleTracker {
    public final ActivityVisibilityCallbacks lifecycleCallbacks = new ActivityVisibilityCallbacks(ConstantTrueSupplier.INSTANCE);
    public int refCount;

    public final void acquire(@NotNull Context context) {
        if (this.refCount == 0) {
            // A context that is not an Activity still raises the count but turns nothing on.
            Activity activity = context instanceof Activity ? (Activity) context : null;
            if (activity != null) {
                DisplayUtilsKt.keepScreenOn(activity);
                Application application = activity.getApplication();
                if (application != null) {
                    application.registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
                }
            }
        }
        this.refCount++;
    }

    public final void release(@NotNull Context context) {
        // The count drops before the test, so two acquires then two releases go 2 to 1 with no
        // effect, then 1 to 0, which clears the flag.
        int remaining = this.refCount - 1;
        this.refCount = remaining;
        if (remaining == 0) {
            Activity activity = context instanceof Activity ? (Activity) context : null;
            if (activity != null) {
                DisplayUtilsKt.clearKeepScreenOn(activity);
                Application application = activity.getApplication();
                if (application != null) {
                    application.unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks);
                }
            }
        }
    }
}
