package download.service;

import android.content.Context;

import com.briridor.common.utility.InterfaceSingeltonHolder;
import com.briridor.common.utility.VirtuosoClock;

public interface Monitor {

    /**
     * Shared holder. MonitorHolder is built with MonitorFactory, whose invoke creates a VirtuosoClock from a
     * Context.
     */
    MonitorHolder HOLDER = MonitorHolder.INSTANCE;

    /** The shared monitor, created from the context on first use. */
    static Monitor getInstance(Context context) {
        return HOLDER.getInstance(context);
    }

    void setForeground(boolean foreground);

    void start();

    void stop();

    void setWindow(long windowMunis, long windowSize, long firstSegment, long lastSegment);

    void onPause();

    void onResume();

    long getMark();

    Monitor getCurrent();

    Monitor getPrevious();

    boolean isRunning();

    long getElapsed();

    /** The clock itself: callers that hold the monitor as a time source ask it for its clock. */
    default Monitor getClock() {
        return this;
    }

    /** The trusted current time in seconds (the same value as {@link #getMark()}). */
    default long getCurrentTime() {
        return getMark();
    }

    /** The trusted current time in seconds (the same value as {@link #getMark()}). */
    default long currentTime() {
        return getMark();
    }

    default long currentTimeMillis() {
        return getMark() * 1000L;
    }

    default long currentTimeSeconds() {
        return getMark();
    }

    public final class MonitorHolder extends InterfaceSingeltonHolder<Monitor, Context, VirtuosoClock> {
        public static final MonitorHolder INSTANCE = new MonitorHolder();

        public MonitorHolder() {
            super(MonitorFactory.INSTANCE);
        }
    }
}
