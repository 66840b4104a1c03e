package scheduler;

import android.oem.HandlerOem;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * A task executor with a thread of its own: a {@link HandlerOem} on a new HandlerThread, so tasks
 * follow the same TaskExecutor contract as the other handlers of the audio pipeline.
 */
public class DefaultTaskExecutor extends HandlerOem {

    public DefaultTaskExecutor() {
        super(newHandler());
    }

    private static Handler newHandler() {
        HandlerThread thread = new HandlerThread("DefaultTaskExecutor");
        thread.start();
        return new Handler(thread.getLooper());
    }
}
