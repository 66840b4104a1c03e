/*
 * Loads the native library during class initialization and records whether it loaded; a link
 * failure is logged and leaves nativeLoaded false instead of propagating.
 */
package audio.codec;

import android.oem.OemLog;

public class NativeLoader {
    public static final boolean nativeLoaded;

    private static final String NATIVE_LIBRARY_NAME = "dmt_speex";

    static {
        boolean tmpNativeLoaded = true;
        try {
            System.loadLibrary(NATIVE_LIBRARY_NAME);
        } catch (UnsatisfiedLinkError e) {
            OemLog.errorWithCause(NativeLoader.class, "Failed to load native library.", e);
            tmpNativeLoaded = false;
        }
        nativeLoaded = tmpNativeLoaded;
    }
}
