package com.briridor.common.utility;

/**
 * The SDK's logger under its short name, as some callers use it: the static calls test a level
 * and write at one, and the field {@code a} offers the same for Kotlin callers. Everything goes to
 * {@link Logger}.
 * Levels are Android's: 2 verbose, 3 debug, 4 info, 5 warn, 6 error.
 */
public final class f_2 {
    /** The instance Kotlin callers reach the logger through. */
    public static final Companion a = new Companion();

    private f_2() {}

    /** Whether messages at the given level are written. */
    public static boolean j(int level) { return Logger.isLoggable(level); }
    /** Verbose. */
    public static void k(String msg, Object... args) { Logger.verbose(msg, args); }
    /** Debug. */
    public static void e(String msg, Object... args) { Logger.debug(msg, args); }
    /** Info. */
    public static void h(String msg, Object... args) { Logger.info(msg, args); }
    /** Warning. */
    public static void l(String msg, Object... args) { Logger.warn(msg, args); }
    /** Error. */
    public static void g(String msg, Object... args) { Logger.error(msg, args); }
    /** Critical: a failure that stops a part of the SDK from working. */
    public static void a(String msg, Object... args) { Logger.critical(msg, args); }

    /** The members Kotlin callers use through {@code f_2.a}. */
    public static final class Companion {
        /** Whether messages at the given level are written. */
        public boolean v(int level) { return Logger.isLoggable(level); }
        /** Debug. */
        public void c(String msg, Object... args) { Logger.debug(msg, args); }
        /** Info. */
        public void y(String msg, Object... args) { Logger.info(msg, args); }
        /** Warning. */
        public void z(String msg, Object... args) { Logger.warn(msg, args); }
        /** Error. */
        public void g(String msg, Object... args) { Logger.error(msg, args); }
    }
}
