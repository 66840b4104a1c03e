/*
 * Holds a single boxed boolean constant, fixed at false.
 */
package app.init;

public final class DebugFlags {
    public static final Boolean disabledFlag = Boolean.FALSE;
} //DebugFlags
