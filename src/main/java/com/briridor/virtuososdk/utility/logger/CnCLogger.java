/*
 * Routes the SDK's log calls through one enum instance. Each call records its caller frame and
 * process details in a LogRecordTask, which a one-thread executor later hands to a
 * java.util.logging Logger. That Logger's file handler writes lines built by LogFormatter, which
 * also echoes each record to logcat. init must run off the main thread; it loads the level and
 * file-logging flag from SharedPreferences, builds the Logger and file handler, and registers a
 * local broadcast receiver that can change both at runtime. Until setup state reaches 1, every
 * message is queued regardless of level, while LogQueueListener trims the executor's deque when a
 * backlog builds.
 */
package com.briridor.virtuososdk.utility.logger;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCReentrantLock;
import com.briridor.virtuososdk.utility.CommonUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import logengine.CnCLogEngine;
import threading.NamedThreadFactory;
import threading.ObservableThreadPoolExecutor;

/**
 * The single constant Log makes this a process-wide singleton; instance fields hold its logger
 * state, while static fields are reachable from static helpers and nested classes.
 */
public enum CnCLogger
{
    Log;

    /**
     * Messages of this length or longer are split by log into numbered pieces of at most 3995
     * characters.
     */
    private static int maxMessageLength = 4000;
    /**
     * LogRecordTask cuts class names to this many trailing characters on SDK N and below; the
     * formatter later uses that name as the logcat tag.
     */
    private static int maxTagLength = 23;

    /**
     * Set once in init from the app's ComponentName; every LogRecordTask copies it as its logger
     * name.
     */
    private static final AtomicReference<String> loggerName = new AtomicReference<>(null);
    /**
     * Set once in init to <base>/logs/%g.log and passed to each new LogFileHandler.
     */
    private static final AtomicReference<String> logFilePattern = new AtomicReference<>(null);
    private static final AtomicReference<String> basePath = new AtomicReference<>(null);
    private static final AtomicReference<String> logsDirectory = new AtomicReference<>(null);
    private static final AtomicReference<String> tagCache = new AtomicReference<>(null);
    private final AtomicReference<Logger> javaLogger = new AtomicReference<>(null);
    private final AtomicReference<Level> levelRef = new AtomicReference<>(null);
    private final AtomicReference<SharedPreferences> preferences = new AtomicReference<>(null);
    private static AtomicReference<CnCLogger.LogConfigReceiver> configReceiver = new AtomicReference<>(null);

    /**
     * Mirrors the to_file preference; static so isLogToFileEnabled can read it without the
     * instance.
     */
    private final static AtomicBoolean logToFile = new AtomicBoolean(false);
    /**
     * Replaced by handlerCloser and setFileHandler at any time, so setLogLevel copies it to a
     * local before use.
     */
    private static LogFileHandler fileHandler;
    private  ExecutorService executor;
    private static String loggerClassName = CnCLogger.class.getName();

    /**
     * When the handler reports it has closed, it is detached from the Logger, closed and cleared,
     * then addFileHandler attaches a fresh one so file output continues.
     */
    private LogFileHandler.CloseListener handlerCloser =
            new LogFileHandler.CloseListener()
            {
                @Override
                public void onClose()
                {
                    getJavaLogger().removeHandler(fileHandler);
                    fileHandler.close();
                    fileHandler = null;
                    CnCLogger.this.addFileHandler();
                }
            };


    /**
     * -1 means not started, 0 means setup is running and 1 means ready; compareAndSet(-1, 0) in
     * init lets only one thread run setup.
     */
    private final AtomicInteger initState = new AtomicInteger(-1);
    private final CnCReentrantLock initLock = new CnCReentrantLock();
    /**
     * Its predicate holds once initState is 1; init awaits it before registering the configuration
     * receiver.
     */
    private final CnCReentrantLock.PredicatedCondition initCondition = initLock.newPredicateCondition(new CnCReentrantLock.Predicate()
        {
            @Override
            public boolean test(Object obj)
            {
                return (initState.get() == 1);
            }
    });
    private final LogFormatter formatter = new LogFormatter();

    /**
     * With one core and one maximum thread, records run in submission order on a single background
     * thread; the listener gets the same deque so it can trim it.
     */
    CnCLogger()
    {
        LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<>();
        executor = new ObservableThreadPoolExecutor(1,
                        1,
                        new NamedThreadFactory("log",
                                4), queue);

        ((ThreadPoolExecutor)executor).setRejectedExecutionHandler( new RejectedExecutionHandler()
        {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor e)
            {
                new StringBuilder().append("Rejected a Log task: ").append(r);
            }
        });
        ((ObservableThreadPoolExecutor)executor).setListener(new LogQueueListener(queue));
    }

    /**
     * Each level method delegates to log, which filters by level, splits long text and queues the
     * record.
     */
    public void debug(String format, Object... args)
    {
        log(CommonUtil.CnCLogLevel.DEBUG, format, args);
    }


    public void info(String format, Object... args)
    {
        log(CommonUtil.CnCLogLevel.INFO, format, args);
    }

    public void trace(String format, Object... args)
    {
    }

    public void warn(String format, Object... args)
    {
        log(CommonUtil.CnCLogLevel.WARN, format, args);
    }

    /**
     * Triggers init when no level is loaded yet; if init ran on the main thread it only reposted
     * itself, so the default level is returned until background setup finishes.
     */
    public final Level getLevel()
    {
        if(null == levelRef.get())
        {
            init(null);
            if(null == levelRef.get())
                return com.briridor.virtuososdk.utility.LoggingDefaults.DEFAULT_LEVEL;
        }
        return levelRef.get();
    }

    /**
     * Returns the first frame after the run of CnCLogger frames, e.g. for [x, y, CnCLogger.log,
     * CnCLogger.debug, Foo.bar] the scan finds index 2, skips index 3 and returns Foo.bar; inner
     * classes have other names and count as callers.
     */
    public final StackTraceElement findCaller(StackTraceElement[] stack)
    {
        StackTraceElement caller = null;
        if (stack != null && stack.length > 0)
        {
            // Index 0 is never checked; trackingIndex ends one past the first matching frame.
            int trackingIndex=1;
            boolean foundMe = false;
            do
            {
                foundMe = stack[trackingIndex++].getClassName().equalsIgnoreCase(loggerClassName);
            }
            while(!foundMe && trackingIndex < stack.length);

            if(foundMe)
            {
                boolean nothingBehindMe = false;
                do
                {
                    nothingBehindMe = stack[trackingIndex].getClassName().equalsIgnoreCase(loggerClassName);
                    if(nothingBehindMe)
                        trackingIndex++;
                }
                while(nothingBehindMe && trackingIndex < stack.length);
                // A non-logger frame was found before the end of the stack.
                if(!nothingBehindMe)
                    caller = stack[trackingIndex];
            }
            // When no CnCLogger frame is present, frame 4 is used as a fixed guess.
            if(caller == null && stack.length > 4)
                caller = stack[4];
        }
        return caller;
    }

    /**
     * Uses getLevel, so it may trigger init; on IOException the constructor fails, nothing is
     * attached and logging continues without file output.
     */
    public final void addFileHandler()
    {

        CnCLogEngine logConfig = CnCLogEngine.getInstance();
        if(!logConfig.isInitialized())
            logConfig.initialize(CommonUtil.getApplicationContext());
        // The zip folder under logs is created before the handler opens its files.
        File zip = new File(getBasePath() + "/logs/zip/");
        com.briridor.common.utility.FileUtils.createDirectories(zip);
        try
        {
            Level thisLevel = getLevel();
            getJavaLogger().setLevel(thisLevel);
            fileHandler = new LogFileHandler(logFilePattern.get(), 524288, 4, true);
            fileHandler.setFormatter(formatter);
            // The Logger and the handler both get the current level, so records below it are
            // dropped at both.
            fileHandler.setLevel(thisLevel);
            fileHandler.setFilter(null);
            fileHandler.setCloseListener(handlerCloser);
            getJavaLogger().addHandler(fileHandler);
        }
        catch (IOException e)
        {
        }
    }

    public void error(String format, Object... args)
    {
        log(CommonUtil.CnCLogLevel.ERROR, format, args);
    }

    /**
     * On the main looper it only schedules itself on another thread and returns at once; callers
     * there must tolerate a null Logger or level until that run completes.
     */
    public void init(final Context appContext)
    {
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            if (initState.get() != 1)
            {
                Runnable runner = new Runnable()
                {
                    public void run()
                    {
                        init(appContext);
                    }
                };
                CommonUtil.runOffMainThread(runner);
            }
            return;
        }
        if (initState.get() != 1)
        {
            Context context = null;
            // A null argument falls back to the stored application context; a given context is
            // reduced to its application context.
            if (appContext == null)
                context = CommonUtil.getApplicationContext();
            else
                context = appContext.getApplicationContext();
            // Stores the context globally only when none is stored, so getBasePath and the
            // receiver can resolve it later.
            if (context != null && null == CommonUtil.getApplicationContext())
                CommonUtil.setApplicationContext(context);
            initLock.lock();
            try
            {
                // Without a context the state stays -1 and a later call can retry.
                if (context != null && initState.compareAndSet(-1, 0))
                {
                    SharedPreferences.Editor editor;
                    String base = getBasePath();
                    logFilePattern.compareAndSet(null, base + "/logs/%g.log");
                    preferences.compareAndSet(null, context.getSharedPreferences("com.briridor.virtuososdk.logging", Context.MODE_PRIVATE));

                    // -1 marks a missing preference; on first run the default level is written so
                    // later runs and setLogLevel find a stored value.
                    int level = preferences.get().getInt("com.briridor.virtuososdk.logging.logging_level", -1);
                    if (level == -1)
                    {
                        editor = preferences.get().edit();
                        level = com.briridor.virtuososdk.utility.LoggingDefaults.DEFAULT_LEVEL.intValue();
                        editor.putInt("com.briridor.virtuososdk.logging.logging_level", level);
                        editor.commit();
                    }
                    // Passes the in-memory flag, which starts false, so the stored to_file
                    // preference is rewritten to match it.
                    setLogToFile(logToFile.get());

                    Level thisLevel = CommonUtil.CnCLogLevel.fromValue(level);
                    levelRef.set(thisLevel);

                    // flattenToString gives the package/class form, used as the java.util.logging
                    // logger name.
                    loggerName.compareAndSet(null, new ComponentName(context, CnCLogger.class).flattenToString());

                    javaLogger.compareAndSet(null, Logger.getLogger(loggerName.get()));
                    addFileHandler();
                    // Setting 1 both satisfies initCondition and switches log from
                    // queue-everything to level filtering.
                    initState.set(1);
                }
                // Without a context no setup can run, so there is nothing to wait for.
                if (initState.get() == -1)
                    return;
                // Blocks until initState is 1; a thread that arrives while another runs setup
                // waits here.
                initCondition.await();
                LogConfigReceiver receiver = new LogConfigReceiver();
                // Only the first receiver is kept; a later one has already registered in its
                // constructor, so it is unregistered again.
                if (!configReceiver.compareAndSet(null, receiver))
                    receiver.unregister();
            }
            catch (InterruptedException ignore)
            {
                warn("Issue initializing", ignore);
                // Resets 0 back to -1 so a later init can run setup again.
                initState.compareAndSet(0, -1);
            }
            finally
            {
                // Signals in all paths so another waiter can re-check the predicate.
                initCondition.signal();
                initLock.unlock();
            }
        }
    }

    /**
     * Exact match only, false when either side is null; e.g. FINE does not match INFO.
     */
    public boolean isCurrentLevel(Level compareTo)
    {
        return (null != compareTo && null != levelRef.get() && levelRef.get().equals(compareTo));
    }

    /**
     * Compares numeric values, so any level at or above the default passes.
     */
    public boolean isAtLeastDefaultLevel(Level compareTo)
    {
        return (compareTo.intValue() >= com.briridor.virtuososdk.utility.LoggingDefaults.DEFAULT_LEVEL.intValue());
    }

    public void verbose(String format, Object... args)
    {
        log(CommonUtil.CnCLogLevel.VERBOSE, format, args);
    }

    public void fatal(String format, Object... args)
    {
        log(CommonUtil.CnCLogLevel.FATAL, format, args);
    }

    /** Whether a message of this level passes the logger's current level (added for service.BroadcastReceiverMessageHandler). */
    public boolean shouldLog(Level level)
    {
        // Compares numeric values against getLevel, e.g. WARNING (900) passes when the level is
        // INFO (800).
        return level != null && level.intValue() >= getLevel().intValue();
    }

    /** Logs at the NOTICE level. */
    public void notice(String format, Object... args)
    {
        log(CommonUtil.CnCLogLevel.NOTICE, format, args);
    }

    /** Logs routine handler bookkeeping at the INFO level. */
    public void discard(String format, Object... args)
    {
        log(CommonUtil.CnCLogLevel.INFO, format, args);
    }

    public static int getMaxTagLength()
    {
        return maxTagLength;
    }

    /**
     * Calling init here means the Logger may still be null when called from the main thread before
     * background setup finishes.
     */
    public final Logger getJavaLogger()
    {
        if (javaLogger.get() == null)
            init(null);
        return javaLogger.get();
    }

    /**
     * Requires preferences loaded by init; equal levels are logged and ignored.
     */
    public final void setLogLevel(CommonUtil.CnCLogLevel newLevel)
    {
        if (newLevel == null)
            return;
        Level currentLevel = getLevel();
        if (currentLevel.equals(newLevel))
        {
            debug("Attempt to set loglevel to equal level.");
            return;
        }
        int val = newLevel.intValue();
        // Writes the preference only when it differs, then re-derives the level from the stored
        // integer.
        int levelSet = preferences.get().getInt("com.briridor.virtuososdk.logging.logging_level", -1);
        if (levelSet != val)
        {
            SharedPreferences.Editor sharedPreferencesEditor = preferences.get().edit();
            sharedPreferencesEditor.putInt("com.briridor.virtuososdk.logging.logging_level", val);
            sharedPreferencesEditor.commit();
        }
        else
            val = levelSet;
        newLevel = CommonUtil.CnCLogLevel.fromValue(val);
        debug("Setting logging  level: " + currentLevel + " to newlevel: " + newLevel);
        // Replaces the level only if no other thread changed it since getLevel read it.
        levelRef.compareAndSet(currentLevel, newLevel);
        javaLogger.get().setLevel(newLevel);
        LogFileHandler handler = fileHandler;
        if (handler != null)
            handler.setLevel(newLevel);
    }

    public final void submit(LogRecordTask mr)
    {
        final LogRecordTask rec = mr;
        executor.submit(rec);
    }

    public void severe(String format, Object... args)
    {
        log(Level.SEVERE, format, args);
    }

    /**
     * Every piece shares the caller frame found once, so split messages point at the same source
     * line.
     */
    public final void log(Level level, String format, Object... args)
    {
        // Before initialization completes every message is queued; afterwards only
        // messages at or above the configured level, unless logging is OFF.
        boolean isThisLoggable = initState.get() != 1;
        if (!isThisLoggable)
            isThisLoggable = (level.intValue() >= getLevel().intValue()) && (getLevel().intValue() != Level.OFF.intValue());

        if (isThisLoggable)
        {
            StackTraceElement caller = findCaller(Thread.currentThread().getStackTrace());
            if(format.length() < maxMessageLength)
                submit(new LogRecordTask(level, caller, format, args));
            else
            {
                // Pieces are 3995 characters to leave room for the count prefix; e.g. 10000
                // characters give pieces of 3995, 3995 and 2010 labelled 1:, 2:, 3:, and exactly
                // 4000 gives 3995 and 5.
                int len = format.length();
                String piece;
                int hopDistance;
                int count = 1;
                for (int index = 0; index < len; index += hopDistance)
                {
                    hopDistance = maxMessageLength;
                    if (index + hopDistance - 5 >= len)
                        hopDistance = len - index;
                    else
                        hopDistance = hopDistance - 5;
                    piece = format.substring(index, index + hopDistance);
                    submit(new LogRecordTask(level, caller, count + ": " + piece, args));
                    count++;
                }
            }
        }
    }

    /**
     * Requires preferences loaded by init; writes the flag only when it differs from the stored
     * value.
     */
    public final void setLogToFile(boolean logToFile)
    {
        debug("enable log to file: " + logToFile);
        boolean logToFileEnabled = preferences.get().getBoolean("com.briridor.virtuososdk.logging.to_file", false);
        if (logToFileEnabled != logToFile)
        {
            SharedPreferences.Editor sharedPreferencesEditor = preferences.get().edit();
            sharedPreferencesEditor.putBoolean("com.briridor.virtuososdk.logging.to_file", logToFile);
            sharedPreferencesEditor.commit();
        }
        // Reads the flag back from preferences so the static mirror reflects what was stored.
        CnCLogger.logToFile.set(preferences.get().getBoolean("com.briridor.virtuososdk.logging.to_file", logToFile));
        debug("Log to file enabled: " + CnCLogger.logToFile.get());
    }

    public static boolean isLogToFileEnabled()
    {
        return logToFile.get();
    }

    /**
     * Static accessors for the shared handler, logger, name reference and init state of a given
     * instance, used by nested classes and other code.
     */
    public static LogFileHandler getFileHandler() {
        return fileHandler;
    }

    public static Logger getJavaLoggerOf(CnCLogger log) {
        return log.getJavaLogger();
    }

    public static void addFileHandlerTo(CnCLogger log) {
        log.addFileHandler();
    }

    public static LogFileHandler setFileHandler(LogFileHandler h) {
        fileHandler = h;
        return h;
    }

    public static void setLogLevelOf(CnCLogger log, CommonUtil.CnCLogLevel level) {
        log.setLogLevel(level);
    }

    /**
     * Returned as a raw type, so callers cast get() to String as LogRecordTask does.
     */
    public static AtomicReference getLoggerNameReference() {
        return loggerName;
    }

    public static void setLogToFileOf(CnCLogger l, boolean bSet) {
        l.setLogToFile(bSet);
    }

    public static AtomicInteger getInitStateOf(CnCLogger o) {
        return o.initState;
    }

    /**
     * Lazily resolves the path from the stored application context; while no context exists it
     * stays null and the next call retries.
     */
    public static final String getBasePath()
    {
        AtomicReference<String> baseString = basePath;
        if(baseString.get() == null)
            baseString.compareAndSet(null, sdkBasePath(CommonUtil.getApplicationContext()));
        return baseString.get();
    }


    /** The SDK's files root (the "virtuoso" folder of the app's external files, else of its files); null without a context. */
    public static String sdkBasePath(Context c) {
        if (c == null)
            return null;
        File root = c.getExternalFilesDir(null);
        if (root == null)
            root = c.getFilesDir();
        return root == null ? null : root.getAbsolutePath() + "/virtuoso";
    }

    /**
     * Caches <base>/logs/ only after the directory exists or is created; otherwise null is
     * returned and the next call retries.
     */
    public static String getLogsDirectory(Context c) {

        String b = getBasePath();
        AtomicReference<String> data = logsDirectory;
        if(b != null && data.get() == null) {
            File f = new File(b + "/logs/");
            if(com.briridor.common.utility.FileUtils.createDirectories(f))
                data.compareAndSet(null, b + "/logs/");}
        return logsDirectory.get();
    }

    /**
     * Builds the file line for a record and, as a side effect of formatting, prints a shorter copy
     * to logcat.
     */
    public static class LogFormatter extends SimpleFormatter
    {

        public Date date = new Date();
        public Object dateArgs[] = new Object[1];
        public static MessageFormat dateFormat;

        /**
         * Synchronized because date, dateArgs and the static MessageFormat are reused across
         * calls; e.g. output looks like "date uid/pid[tid] INFO cls::method File.java(12): text"
         * followed by CRLF.
         */
        public synchronized String format(LogRecord record)
        {
            StringBuffer sb = new StringBuffer();
            long millis = record.getMillis();
            date.setTime(millis);
            dateArgs[0] = date;
            StringBuffer buffer = new StringBuffer();
            if(null == dateFormat)
                dateFormat = new MessageFormat("{0,date,dd.MM.yyyy HH:mm:ss:SSS }");
            dateFormat.format(dateArgs, buffer, null);
            sb.append(buffer);

            String className = (record.getSourceClassName() != null) ? record.getSourceClassName() : record.getLoggerName();
            // Shortens package prefixes, e.g. com.briridor.virtuososdk.Foo becomes cncsdk.Foo in
            // both file and logcat output.
            className = className.replace("com.briridor.virtuoso" , "cnc");
            LogRecordTask lrt = (record instanceof LogRecordTask) ? (LogRecordTask)record : null;
            // Only LogRecordTask carries uid, pid and file position; other records get date,
            // level, class and message only.
            if(lrt != null)
            {
                sb.append(lrt.userId);
                sb.append("/");
                sb.append(lrt.processId);
                sb.append("[");
                sb.append(record.getThreadID());
                sb.append("]");
            }
            sb.append(" ");
            sb.append(record.getLevel().getLocalizedName());
            sb.append(" ");
            sb.append(className);
            StringBuffer sbLogCat = new StringBuffer();
            // The logcat copy omits date and ids, which logcat records on its own, but keeps
            // method, file and line.
            if(lrt != null)
            {
                String additional = "::" + record.getSourceMethodName() +
                        " " + lrt.fileName + "(" +  lrt.lineNumber + "): ";
                sb.append(additional);
                sbLogCat.append(additional);
            }

            sbLogCat.append(record.getLevel().getLocalizedName());
            sbLogCat.append(": ");
            String printableString = formatMessage(record);
            sbLogCat.append(printableString);

            sb.append(printableString);
            sb.append("\r\n");

            if (null == record.getThrown())
            {

            }
            else
            {
                try
                {
                    // The stack trace is appended to both outputs; any failure while printing it
                    // leaves the line without it.
                    sbLogCat.append("\r\n");
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    record.getThrown().printStackTrace(pw);
                    pw.close();
                    sbLogCat.append(sw.toString());
                    sb.append(sw.toString());
                }
                catch (Exception ex)
                {

                }
            }
            // The shortened class name is the logcat tag, and the priority is mapped from the
            // record's level.
            android.util.Log.println(CommonUtil.CnCLogLevel.toAndroidPriority(record.getLevel()), className, sbLogCat.toString());
            return sb.toString();
        }

        /**
         * After the superclass resolves the message, printf-style arguments are applied when a %
         * is present, e.g. "got %d of %d" with [3, 5] gives "got 3 of 5"; a format mismatch keeps
         * the text unchanged.
         */
        synchronized public String formatMessage(LogRecord record)
        {
            String temp = super.formatMessage(record);
            int index = temp.indexOf("%");
            if(index >= 0 && record.getParameters() != null && record.getParameters().length > 0)
            {
                try
                {
                    temp = String.format(temp, record.getParameters());
                }
                catch (java.util.IllegalFormatException ignore)
                {
                }
            }
            return temp;
        }
    }

    /**
     * Hooks the log executor; only onEnqueue and onAfterExecute act, trimming the shared deque
     * when it backs up.
     */
    public class LogQueueListener implements ObservableThreadPoolExecutor.Listener {

        public final ReentrantLock overrunLock = new ReentrantLock();
        public final BlockingDeque<Runnable> taskQueue;

        public LogQueueListener(BlockingDeque<Runnable> taskQueue)
        {
            this.taskQueue = taskQueue;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean onRemove(Runnable r)
        {
            return false;
        }

        // Drops the oldest entries once the queue grows too large.
        @Override
        public boolean onEnqueue(Runnable r)
        {
            // Checked again under the lock so concurrent producers trim only once; e.g. at 10000
            // entries the 1000 oldest are dropped, leaving 9000.
            if(taskQueue.size() >= 10000)
            {
                overrunLock.lock();
                if(taskQueue.size() >= 10000)
                {
                    try
                    {
                        List<Runnable> extraRecords = new ArrayList<>();
                        taskQueue.drainTo(extraRecords, 1000);
                        // The warning reports the counts, e.g. "removed 1000 entries, current
                        // size: 9000", and is placed at the head so it is written next.
                        LogRecordTask overrunLog = new LogRecordTask(Level.WARNING, Thread.currentThread().getStackTrace()[1], "Log overrun, removed %d entries, current size: %d", extraRecords.size(), taskQueue.size());
                        // Wrapped in a FutureTask because the deque holds Runnables; running it
                        // runs the record itself.
                        FutureTask<Runnable> futureTask = new FutureTask<Runnable>(overrunLog, null);
                        taskQueue.putFirst(futureTask);
                        System.gc();
                        System.gc();
                    }
                    catch (Exception ex)
                    {
                    }
                }
                overrunLock.unlock();
            }
            return true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onBeforeExecute(Runnable r, Thread t)
        {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onThreadCreated(Thread t, Runnable r)
        {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onAfterExecute(Runnable r, Throwable ex)
        {
           // Makes the worker thread wait here while a trim holds the lock.
           overrunLock.lock();
           overrunLock.unlock();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onSubmit(Runnable r, Future<?> f) {}

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean onFailure(Runnable r, Throwable ex)
        {
            return true;
        }
    }

    /**
     * Process, thread, time and caller details are captured on the calling thread at construction,
     * so they describe the caller rather than the log worker.
     */
    public class LogRecordTask extends LogRecord implements Runnable
    {
        public final int lineNumber;
        public final String fileName;
        public final int processId;
        public final int userId;
        public LogRecordTask(Level level, StackTraceElement caller, String format, Object... args)
        {
            super(level, format);
            String className = caller.getClassName();
            // On SDK N and below the class name keeps only its last maxTagLength characters, e.g.
            // a 30-character name drops its first 7.
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.N &&
                (className.length() >= getMaxTagLength()))
                className = className.substring(className.length() - getMaxTagLength());
            setSourceClassName(className);
            setSourceMethodName(caller.getMethodName());
            setLoggerName((String) getLoggerNameReference().get());
            if(args != null && args.length > 0)
            {
                // A trailing Throwable becomes the record's thrown value and is removed from the
                // format arguments, e.g. warn("Issue initializing", e) leaves no parameters.
                if(args[args.length - 1] instanceof Throwable)
                {
                    setThrown((Throwable)args[args.length - 1]);
                    args = Arrays.copyOf(args, args.length - 1);
                    setParameters(args);
                }
                else
                    setParameters(args);
            }
            String threadName = Thread.currentThread().getName();
            setThreadID(android.os.Process.myTid());
            setMillis(System.currentTimeMillis());
            this.lineNumber = caller.getLineNumber();
            this.fileName = caller.getFileName();
            this.processId = android.os.Process.myPid();
            this.userId = android.os.Process.myUid();

        }

        /**
         * Resolves the Logger when run and passes the record to it, so Logger and handler levels
         * still apply.
         */
        public void run() {
            CnCLogger.getJavaLoggerOf(CnCLogger.this).log(this);
        }

        /**
         * Gives a one-line form " uid/pid[tid] Class::method[line]: message" with the unformatted
         * message.
         */
        public String toString()
        {
            final StringBuilder builder = new StringBuilder();
            builder.append(" ");
            builder.append(userId);
            builder.append("/");
            builder.append(processId);
            builder.append("[");
            builder.append(getThreadID());
            builder.append("] ");
            builder.append(getSourceClassName());
            builder.append("::");
            builder.append(getSourceMethodName());
            builder.append("[");
            builder.append(lineNumber);
            builder.append("]: ");
            builder.append(getMessage());
            return builder.toString();
        }

    }
    /**
     * Lets in-process code change the log level and file logging through a local broadcast.
     */
    public static class LogConfigReceiver extends BroadcastReceiver
    {
        public LogConfigReceiver()
        {
            // Registration happens on construction, so creating an instance is enough to start
            // receiving.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(CommonUtil.getApplicationContext()).registerReceiver(this,new IntentFilter("virtuoso.internal.intent.action.CONFIGURE_VIRTUOSO_SERVICE_LOGGING"));
        }

        public void unregister()
        {
            try
            {
                // Errors are ignored, so unregistering a receiver twice is harmless.
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(CommonUtil.getApplicationContext()).unregisterReceiver(this);
            } catch (Exception ex){}
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (null == intent)
                return;
            String intentAction = intent.getAction();
            if (TextUtils.isEmpty(intentAction))
                return;
            // Makes sure the logger is set up before its settings are changed.
            CnCLogger.Log.init(context);

            if(intentAction.equals("virtuoso.internal.intent.action.CONFIGURE_VIRTUOSO_SERVICE_LOGGING"))
            {
                CnCLogger.Log.debug("received log configure action");
                Bundle extras = intent.getExtras();

                if(extras != null)
                {
                    // File logging changes only when the filelog key is present, so a broadcast
                    // can change just the level.
                    if (extras.containsKey("filelog"))
                        CnCLogger.setLogToFileOf(CnCLogger.Log, extras.getBoolean("filelog", false));
                    // -1 means no level change; any other value is mapped through fromValue and
                    // applied by setLogLevel.
                    int newloglevel = intent.getExtras().getInt("loglevel", -1);
                    if(newloglevel == -1)
                        CnCLogger.Log.debug("no loglevel change to action on.");
                    else
                        CnCLogger.setLogLevelOf(CnCLogger.Log, CommonUtil.CnCLogLevel.fromValue(newloglevel));
                }
            }
        }
    }


}
