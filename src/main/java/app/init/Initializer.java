package app.init;

import android.content.Context;

import app.core.ArgChecker;
import app.util.CoreSetup;
import app.visibility.AppContextHolder;
import app.visibility.ForegroundDetector;
import app.visibility.VisibilityManager;

/**
 * Runs the one-time initialization of the app components with the application context.
 */
public class Initializer {

    /**
     * State to keep track if Initializer has been initialized.
     */
    public boolean initialized;


    /**
     * Process for initializing the app ONLY ONCE.
     *
     * @param appContext
     *       Context must be an application context.
     */
    public void initialize(Context appContext) {
        // Check that the param context is not null
        requireContext(appContext);

        // Initialize the app only once.
        if (!isInitialized()) {
            // Set the initialization flag.
            setInitialized(true);


            // The flag is set before these registrations, so a nested initialize call made while
            // they run returns without repeating them.
            VisibilityManager.getInstance().register(appContext);

            ForegroundDetector.getInstance().register(appContext);

            CoreSetup.initialize(appContext);

            // The context holder is filled last, after the other components are registered with
            // the same application context.
            AppContextHolder.getInstance().setContext(appContext);
        }
    }

    /**
     * Set the current initialization state.
     *
     * @param state
     *       current state
     */
    public void setInitialized(boolean state) {
        initialized = state;
    }


    /**
     * Always require a context before proceeding.
     *
     * @param appContext
     *       to check if not null
     */
    public final void requireContext(Context appContext) {
        // Runs before the flag check, so every call validates its context, even after
        // initialization is done.
        ArgChecker.checkNotNull(appContext, "Application Context cannot be null");
    }

    /**
     * Returns the current initialized state of the app.
     *
     * @return The current initialization state.
     */
    public boolean isInitialized() {
        return initialized;
    }

} //Initializer
