/*
 * Ties the keep-screen-on state of each activity to its lifecycle. On resume it asks the supplied
 * function whether the player is visible and, only if so, keeps the screen on. On stop it always
 * clears the flag. The other callbacks only check their arguments for null.
 */
package player.events;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;
import screen.DisplayUtilsKt;

public final class ActivityVisibilityCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Invoked on every resume rather than cached, so each resume sees the player's visibility at
     * that moment.
     */
    public final kotlin.jvm.functions.Function0<Boolean> isPlayerVisible;

    public ActivityVisibilityCallbacks(kotlin.jvm.functions.Function0<Boolean> isPlayerVisible) {
        Intrinsics.checkNotNullParameter(isPlayerVisible, "isPlayerVisible");
        this.isPlayerVisible = isPlayerVisible;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // Only sets the flag. A resume while the player is hidden leaves the activity as it was,
        // which is normally cleared by the last stop.
        if (this.isPlayerVisible.invoke().booleanValue()) {
            DisplayUtilsKt.keepScreenOn(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // A null bundle is reported under the name outState.
        Intrinsics.checkNotNullParameter(bundle, "outState");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // Cleared whether or not it was set, so after any stop the screen stays on again only if a
        // later resume finds the player visible.
        DisplayUtilsKt.clearKeepScreenOn(activity);
    }
}
