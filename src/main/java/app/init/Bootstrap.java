/*
 * Static entry point that hands initialization and its state check to one shared Initializer.
 */
package app.init;

import android.content.Context;

public final class Bootstrap {

    public static Initializer initializer = new Initializer();


    public static void initialize(Context context) {
        // Passes the application context, not the caller's context, on to the Initializer.
        initializer.initialize(context.getApplicationContext());
    } //initialize


    public static boolean isInitialized() { return initializer.isInitialized(); }

} //Bootstrap
