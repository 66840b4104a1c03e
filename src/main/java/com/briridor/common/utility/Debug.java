package com.briridor.common.utility;

import debug.DebugDetector;

/**
 * Whether the SDK runs as a debug build (see {@link DebugDetector}).
 */
public final class Debug {
    private Debug() {}

    public static boolean isDebug() {
        return DebugDetector.isDebugBuild;
    }
}
