/*
 * Keeps one process-wide registry of Applications and tracks the current activity for each one
 * registered. Registering an Application installs a lifecycle callback on it. That callback writes
 * each created or resumed activity into BaseApplication.currentActivity, and on destroy it clears
 * the field only if it still holds the destroyed activity. All registry methods synchronize on the
 * registry, so registering from several threads adds at most one callback per equal application.
 */
package core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import app.shell.BaseApplication;

/**
 * Process-wide core. Its registry takes the Application at start-up and follows its activities,
 * so that {@link BaseApplication#currentActivity} always names the activity in front.
 */
public final class AppCore {

    /**
     * Created eagerly when the class is initialized, so getInstance needs no locking and every
     * caller sees the same registry.
     */
    private static final AppCore INSTANCE = new AppCore();

    private final Registry registry = new Registry();

    private AppCore() {
    }

    public static AppCore getInstance() {
        return INSTANCE;
    }

    public Registry getRegistry() {
        return registry;
    }

    public static final class Registry {
        private final List<Application> applications = new ArrayList<>();

        /**
         * Registering the same application twice has no further effect.
         */
        public synchronized void register(Application application) {
            // A repeated register call returns here, so each application gets one tracker;
            // otherwise a second callback would be added and both would write the same field.
            // contains compares with equals.
            if (applications.contains(application)) {
                return;
            }
            applications.add(application);
            application.registerActivityLifecycleCallbacks(new CurrentActivityTracker(application));
        }

        public synchronized boolean isRegistered(Application application) {
            return applications.contains(application);
        }
    }

    /**
     * Does nothing for an Application that is not a BaseApplication, because both helpers check
     * the type before writing.
     */
    static final class CurrentActivityTracker implements Application.ActivityLifecycleCallbacks {
        private final Application application;

        CurrentActivityTracker(Application application) {
            this.application = application;
        }

        private void setCurrent(Activity activity) {
            if (application instanceof BaseApplication) {
                ((BaseApplication) application).currentActivity = activity;
            }
        }

        private void clearIfCurrent(Activity activity) {
            // The identity check matters when an older activity is destroyed after a newer one
            // resumed; the newer reference is then kept instead of being cleared to null.
            if (application instanceof BaseApplication && ((BaseApplication) application).currentActivity == activity) {
                ((BaseApplication) application).currentActivity = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Set on create and again on resume, so the field follows the most recently created or
            // resumed activity; pause and stop leave it unchanged.
            setCurrent(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            setCurrent(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            clearIfCurrent(activity);
        }
    }
}
