package httputil;

import java.util.Locale;

/**
 * A Runnable that names the thread running it while it runs: the name is the format filled with
 * the arguments (for example "FileStore_%d" and a segment id), and the thread's own name comes back
 * afterwards.
 */
public abstract class NamedTask implements Runnable {

    public final String name;

    public NamedTask(String format, Object... args) {
        this.name = String.format(Locale.US, format, args);
    }

    @Override
    public final void run() {
        Thread thread = Thread.currentThread();
        String previous = thread.getName();
        thread.setName(name);
        try {
            runTask();
        } finally {
            thread.setName(previous);
        }
    }

    /** The work of the task. */
    public abstract void runTask();
}
