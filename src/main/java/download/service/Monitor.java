package download.service;

import android.content.Context;

import com.briridor.common.utility.InterfaceSingeltonHolder;
import com.briridor.common.utility.h_2;

public interface Monitor {

    /**
     * Shared holder. MonitorHolder is built with MonitorFactory, whose a() creates an h_2 from a
     * Context.
     */
    MonitorHolder HOLDER = MonitorHolder.INSTANCE;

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

    public final class MonitorHolder extends InterfaceSingeltonHolder<Monitor, Context, h_2> {
        public static final MonitorHolder INSTANCE = new MonitorHolder();

        public MonitorHolder() {
            super(MonitorFactory.INSTANCE);
        }
    }
}
