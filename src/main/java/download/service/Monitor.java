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

    public final class MonitorHolder extends InterfaceSingeltonHolder<Monitor, Context, VirtuosoClock> {
        public static final MonitorHolder INSTANCE = new MonitorHolder();

        public MonitorHolder() {
            super(MonitorFactory.INSTANCE);
        }
    }
}
