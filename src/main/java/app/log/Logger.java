/*
 * Gate in front of a DefaultLogger. Each level method forwards to the printer only while enabled
 * is true, and enabled starts false. The Format variants build the text with String.format under
 * Locale.ENGLISH before forwarding. A shared instance is created lazily with double-checked
 * locking.
 */
package app.log;

import java.util.Locale;

public class Logger {

    public volatile static Logger instance;

    public final DefaultLogger printer;

    /**
     * Starts false, so nothing reaches the printer until setEnabled(true) is called.
     */
    public boolean enabled = false;

    public Logger() {
        this(null);
    }

    public Logger(DefaultLogger printer) {
        // A null printer falls back to the shared DefaultLogger, so printer is never null after
        // construction.
        this.printer = printer == null ? DefaultLogger.getInstance() : printer;
    }

    public static Logger getInstance() {
        // The outer check skips the lock once the instance exists; volatile on instance makes the
        // fully built object visible to other threads.
        if (instance == null){
            synchronized (Logger.class){
                if (instance == null){
                    instance = new Logger();
                }
            }
        }
        return instance;
    }

    public void verbose(String msg) {
        if (enabled) printer.verbose(msg);
    }

    public void verboseFormat(String format, Object... params) {
        // Formatting runs only when enabled, so disabled calls do no String.format work.
        // Locale.ENGLISH keeps number output the same on any device locale: "%.1f" with 1.5 gives
        // 1.5, never 1,5.
        if (enabled) printer.verbose(String.format(Locale.ENGLISH, format, params));
    }

    public void debug(String msg) {
        if (enabled) printer.debug(msg);
    }

    public void debugFormat(String format, Object... params) {
        if (enabled) printer.debug(String.format(Locale.ENGLISH, format, params));
    }

    public void info(String msg) {
        if (enabled) printer.info(msg);
    }

    public void infoFormat(String format, Object... params) {
        if (enabled) printer.info(String.format(Locale.ENGLISH, format, params));
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void error(String msg) {
        if (enabled) printer.error(msg);
    }

    public void errorFormat(String format, Object... params) {
        if (enabled) printer.error(String.format(Locale.ENGLISH, format, params));
    }

}
