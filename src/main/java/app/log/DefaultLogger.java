/*
 * Fallback sink behind Logger: one lazily created shared instance whose verbose, debug, info and
 * error methods have empty bodies, so every message passed in is dropped.
 */
package app.log;

// Default output; every message is discarded.
public class DefaultLogger {

    public static DefaultLogger instance;

    public static synchronized DefaultLogger getInstance() {
        if (instance == null){
            instance = new DefaultLogger();
        }
        return instance;
    }

    public void verbose(String msg) {
    }

    public void debug(String msg) {
    }

    public void info(String msg) {
    }

    public void error(String msg) {
    }

}
