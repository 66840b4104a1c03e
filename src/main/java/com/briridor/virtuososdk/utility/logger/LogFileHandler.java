package com.briridor.virtuososdk.utility.logger;

import java.io.File;
import java.io.IOException;
import java.util.logging.ErrorManager;
import java.util.logging.FileHandler;
import java.util.logging.LogRecord;

/**
 * The SDK's rotating log file handler: a {@link FileHandler} that tells its close listener when it
 * can no longer write (the current log file was removed, or a write failed), so the owner can
 * close it and attach a fresh one.
 */
public class LogFileHandler extends FileHandler {

    /** Hears that the handler can no longer write and should be replaced. */
    public interface CloseListener {
        void onClose();
    }

    private final File currentFile;
    private volatile CloseListener closeListener;
    private volatile boolean closeReported;

    public LogFileHandler(String pattern, int limit, int count, boolean append) throws IOException {
        super(pattern, limit, count, append);
        // The file being written is generation 0 of the pattern.
        currentFile = new File(pattern.replace("%g", "0"));
    }

    public void setCloseListener(CloseListener listener) {
        this.closeListener = listener;
    }

    @Override
    public synchronized void publish(LogRecord record) {
        if (!currentFile.exists()) {
            // The log files were removed under us: have the owner replace this handler.
            reportClosed();
            return;
        }
        super.publish(record);
    }

    @Override
    protected void reportError(String msg, Exception ex, int code) {
        super.reportError(msg, ex, code);
        if (code == ErrorManager.WRITE_FAILURE || code == ErrorManager.FLUSH_FAILURE)
            reportClosed();
    }

    private void reportClosed() {
        CloseListener l = closeListener;
        if (!closeReported && l != null) {
            closeReported = true;
            l.onClose();
        }
    }
}
