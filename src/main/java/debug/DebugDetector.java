/*
 * Decides once, at class load, whether a debug marker method is present by scanning this class's
 * own declared method names.
 */
package debug;

import java.lang.reflect.Method;

public final class DebugDetector {
    public static final boolean isDebugBuild;

    // True when this class declares a method whose name ends with "debug".
    public static boolean detectDebugBuild() {
        boolean found = false;
        // getDeclaredMethods includes private methods but not inherited ones, and its order is
        // unspecified, hence a scan of all entries.
        Method[] methods = DebugDetector.class.getDeclaredMethods();

        for(int i = 0; i < methods.length; ++i) {
            Method method = methods[i];
            if (method.getName().endsWith("debug")) {
                found = true;
                break;
            }
        }

        return found;
    }

    static {
        // Runs during class initialisation, so the flag is fixed for as long as the class stays
        // loaded.
        isDebugBuild = detectDebugBuild();
    }
}
