/*
 * Holds four per-thread DecimalFormat slots and a fixed false debug flag. The slots start empty,
 * so a thread's first get() returns null.
 */
package app.time;

import java.text.DecimalFormat;

public final class FormatCache {
    public static final ThreadLocal<DecimalFormat>[] decimalFormats;
    public static final boolean isDebugMode = false;

    static {
        ThreadLocal[] threadLocalArr = new ThreadLocal[4];
        for (int i = 0; i < 4; i++) {
            threadLocalArr[i] = new ThreadLocal();
        }
        decimalFormats = threadLocalArr;
    }

    public static final boolean isDebugEnabled() {
        return isDebugMode;
    }
}
