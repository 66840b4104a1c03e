/*
 * Process-wide holder for one Context. setContext keeps the application context instead of the
 * object passed in, so a passed Activity is not held, and passing null clears the stored value.
 */
package app.visibility;

import android.annotation.SuppressLint;
import android.content.Context;

public class AppContextHolder {

    @SuppressLint("StaticFieldLeak") public static AppContextHolder instance = new AppContextHolder();

    public static AppContextHolder getInstance() {
        return instance;
    }

    public Context context;

    public void setContext(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
    }

    public Context getContext() {
        return context;
    }
}
