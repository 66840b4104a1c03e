package logengine;

import android.content.Context;

import com.briridor.virtuososdk.utility.logger.CnCLogger;

/**
 * The SDK's log file set-up, done once per process before file logging starts: it keeps the
 * application context and makes sure the logs directory exists.
 */
public final class CnCLogEngine {

    private static final CnCLogEngine INSTANCE = new CnCLogEngine();

    private volatile Context context;
    private volatile String logsDirectory;

    private CnCLogEngine() {
    }

    public static CnCLogEngine getInstance() {
        return INSTANCE;
    }

    /** True once {@link #initialize} found or made the logs directory. */
    public boolean isInitialized() {
        return logsDirectory != null;
    }

    public synchronized void initialize(Context appContext) {
        if (appContext == null || isInitialized())
            return;
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        logsDirectory = CnCLogger.getLogsDirectory(context);
    }

    public Context getContext() {
        return context;
    }

    public String getLogsDirectory() {
        return logsDirectory;
    }
}
