package app.util;

import android.view.View;

/**
 * View helpers for the window traversal.
 */
public final class Logger {

    private Logger() {
    }

    /**
     * True when the view and all its ancestors are visible and the view is not fully transparent.
     */
    public static boolean isShown(View view) {
        return view.isShown() && view.getAlpha() > 0f;
    }

    public static float getZ(View view) {
        return view.getZ();
    }
}
