package app.navigation;

import android.content.Intent;

/**
 * Interface for handling intents.
 */
public interface IntentHandler
{
    /**
     * Handles incoming intents.
     *
     * @param intent The incoming intent.
     */
    void handleIntent(Intent intent);

    /**
     * Resets the intent handling state.
     */
    void resetIntentState();

    /**
     * Forwards the call to the fragment shown in the host container, if any.
     */
    void refreshFragment();
}
