package com.briridor.virtuososdk.internal.impl;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.briridor.common.utility.Logger;

import androidx.collection.ArraySet;
import threading.NamedThreadFactory;
import threading.BoundedThreadPoolExecutor;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class can be used to connect/register BroadcastReceivers or any other class to handle
 * registered intents.
 * It works like this:
 *
 * 1. At first, you call {@link #registerMessageHandler(BaseBroadcastHandler...)} passing the instances
 *      capable of receiving and handling broadcast messages. These instances extend
 *      {@link BaseBroadcastHandler}.
 * 2. Then for each of those handlers, register the intents that they want to act upon - {@link BaseBroadcastHandler#registerIntent(Intent...)}.
 * 3. In your {@link BroadcastReceiver#onReceive(Context, Intent)} obtain a pending result and call
 * {@link #onReceive(Context, Intent, BroadcastReceiver.PendingResult)}, which passes the received intent to
 * all registered objects for handling.
 */
@SuppressWarnings("unused")
public final class BroadcastReceiverMessageHandler {

    /**
     * Register all broadcast handling objects which extend {@link BaseBroadcastHandler}.
     * Each object will have their registered intents handled if the broadcast handler instance is able
     * to handle those specific intents.
     * @param handlers instances of broadcast handlers.
     */
    public void registerMessageHandler(BaseBroadcastHandler... handlers) {

        if(handlers != null) {
            if(Logger.isLoggable(Log.VERBOSE)) Logger.verbose("Trying to add [%s] handlers.", handlers.length);

            int added = 0;
            for(int i=0; i<handlers.length; i++) {
                final BaseBroadcastHandler handler = handlers[i];
                // Set add returns false for a handler already registered, so registering twice is
                // ignored rather than doubling its tasks.
                if(registeredHandlers.add(handler)) {
                    added++;
                    Logger.info("Added handler[%s].", handler.getClass().getSimpleName());
                } else {
                    Logger.info("Ignored handler[%s].", handler.getClass().getSimpleName());
                }
            }

            if(Logger.isLoggable(Log.VERBOSE)) Logger.verbose("Managed to add [%s] handlers. Total registered now %s", added, registeredHandlers.size());
        }
    }

    /**
     * Remove all objects to be removed from the handlerSet.
     * @param handlers instances of broadcast handlers that were registered through {@link #registerMessageHandler(BaseBroadcastHandler...)}.
     **/
    @SuppressWarnings("WeakerAccess")
    public void unregisterMessageHandler(BaseBroadcastHandler... handlers) {

        if(handlers != null) {
            if(Logger.isLoggable(Log.VERBOSE)) Logger.verbose("Trying to remove [%s] handlers.", handlers.length);
            int removed = 0;
            for(int i=0; i<handlers.length; i++) {
                final BaseBroadcastHandler handler = handlers[i];
                if(registeredHandlers.remove(handler)) {
                    removed++;
                    Logger.info("removed handler[%s].", handler.getClass().getSimpleName());
                } else {
                    Logger.warn("Failed removing handler[%s]. Registered????", handler.getClass().getSimpleName());
                }
            }
            if(Logger.isLoggable(Log.VERBOSE)) Logger.verbose("Managed to remove [%s] handlers. Total registered now %s", removed, registeredHandlers.size());
        }
    }

    /**
     * Initialise an empty object with the maximum number of threads for the executor pool set to 1.
     */
    public BroadcastReceiverMessageHandler() {
        this(1);
    }

    /**
     * Initialise an empty object with a custom amount of threads for the executor pool.
     * @param maxThreads the maximum number of threads to use in the executor pool - minimum of 1.
     */
    public BroadcastReceiverMessageHandler(int maxThreads) {
        super();

        // Values below 1 become 1. The pool keeps one core thread and grows to maxThreads.
        this.maxThreads = Math.max(1, maxThreads);
        executor = new BoundedThreadPoolExecutor(1,
                this.maxThreads,
                new NamedThreadFactory("msg_handler"));
    }

    /**
     * Clear object from all broadcast handler receivers.
     */
    @SuppressWarnings("unused")
    public void clear() {
        // Each handler's registered intent codes are emptied before the handlers are dropped.
        for(BaseBroadcastHandler h : registeredHandlers) {
            h.clear();
        }
        registeredHandlers.clear();
    }

    /**
     * pendingResult is finished exactly once. That happens when the last matching task ends, or
     * here at once when no handler matches.
     */
    public void onReceive(Context context, Intent intent, final BroadcastReceiver.PendingResult pendingResult) {

        Logger.info("checking handlers[total:%s] for handling of : %s ", registeredHandlers.size(), intent);

        /*
        We use AtomicInteger as the number of intent handlers with which to trigger
        finish() on a PendingResult object.
         */
        final AtomicInteger count = new AtomicInteger(1);
        /*
        We will try to find a handler that can handle the specific intent.
        Once found a handler, we will "count++"
         */
        for (BaseBroadcastHandler handler : registeredHandlers) {
            if (handler.canHandleIntent(intent)) {
                if(Logger.isLoggable(Log.VERBOSE)) Logger.verbose("found handler[%s] for intent : %s", handler.getClass().getSimpleName(), intent.getAction());
                // One task per matching handler. Each runs on the executor, not on the thread that
                // called onReceive.
                final BroadcastTask task = new IntentBroadcastTask(handler, pendingResult, count, context, intent);
                executor.submit(task);

            }
        }

        // The count starts at 1 to hold a slot for this method while tasks are submitted. Without
        // it a task could finish first, hit zero and finish the result early. Releasing it here
        // finishes directly when no task was created.
        if(count.decrementAndGet() == 0) {
            if(Logger.isLoggable(Log.DEBUG)) Logger.debug("no handler found for intent : %s", intent);
            pendingResult.finish();
        }
    }

    /**
     * Base class for objects that handle the intents they have registered.
     */
    public static abstract class BaseBroadcastHandler {

        private final Set<Integer> _handledIntentCodes = Collections.synchronizedSet(new ArraySet<Integer>());
        /**
         * May be null. registerIntent then leaves intents without a component unchanged.
         */
        private final ComponentName _component;

        /**
         * Construct an object with these arguments.
         * @param componentName {@link ComponentName} which should be used in all {@link Intent}s registered by this object.
         * @param intents the intents this object will be able to handle.
         */
        @SuppressWarnings("WeakerAccess")
        public BaseBroadcastHandler(ComponentName componentName, Intent...intents) {
            super();
            Logger.info("Constructing");

            _component = componentName;
            registerIntent(intents);
        }

        /**
         * Construct an object with these arguments.
         * @param context the context.
         * @param componentClass the class that is being constructed.
         * @param intents the intents this object will be able to handle.
         */
        @SuppressWarnings("WeakerAccess")
        public BaseBroadcastHandler(Context context, Class<?> componentClass, Intent...intents) {
            // Fills every registered intent that lacks a component with this class's component.
            this(new ComponentName(context, componentClass), intents);
        }

        /**
         * Construct an object with these arguments.
         * @param intents the intents this object will be able to handle.
         */
        @SuppressWarnings("WeakerAccess")
        public BaseBroadcastHandler(Intent... intents) {
            this(null, intents);
        }

        /**
         * Implement this method to handle the custom message.
         * @param context the context.
         * @param message the message
         */
        public abstract void handleMessage(Context context, Intent message);

        private void handleReceive(Context context, Intent message) {

            if(message == null) {
                if(Logger.isLoggable(Log.DEBUG)) Logger.debug("%s Cannot handle a null intent", getClass().getSimpleName());
                return;
            }

            // Registration is checked again because the intent may have been unregistered between
            // canHandleIntent and this task running.
            final int hash = message.filterHashCode();
            if(!_handledIntentCodes.contains(hash)) {
                Logger.warn("%s intent hashcode [%s] for %s is not registered.", getClass().getSimpleName(), hash, message.getAction());
                return;
            }
            Logger.info("intent hashcode [%s] okay, calling impl [%s] to handle message for %s .", hash, getClass().getSimpleName(), message.getAction());
            handleMessage(context, message);
            Logger.info("intent hashcode [%s] %s handled by %s.", hash, message.getAction(), getClass().getSimpleName());
        }

        /**
         * Return whether a specific intent can be handled. This is done by checking whether the
         * {@link Intent#filterHashCode()} result of the intent was registered through
         * {@link #registerIntent(Intent...)}.
         * @param intent the intent to check.
         * @return true if it can be handled by this object, false otherwise.
         */
        @SuppressWarnings("WeakerAccess")
        public boolean canHandleIntent(Intent intent) {
            if(intent == null) {
                Logger.warn("%s intent is null - cannot handle.", getClass().getSimpleName());
                return false;
            }
            final int hash = intent.filterHashCode();
            if(!_handledIntentCodes.contains(hash)) {
                if(Logger.isLoggable(Log.VERBOSE)) Logger.verbose("%s cannot handle %s with code: %s.", getClass().getSimpleName(), intent, hash);
                return false;
            }
            return true;
        }

        /**
         * Clear handler from all intent handler receivers.
         */
        public void clear() {
            _handledIntentCodes.clear();
        }

        /**
         * Notify this object that it should care about messages with this title.
         * @param intents the intent class this object cares about.
         */
        public void registerIntent(Intent...intents) {

            if(intents != null) {
                if(Logger.isLoggable(Log.VERBOSE)) Logger.verbose("%s Trying to add [%s] intents.", getClass().getSimpleName(), intents.length);

                int added = 0;
                for (int i=0; i<intents.length; i++) {
                    final Intent intent = intents[i];
                    // filterHashCode includes the component, so it is set before hashing. This
                    // changes the caller's Intent. Incoming intents then match only if they carry
                    // the same component.
                    if(intent.getComponent()==null) {
                        intent.setComponent(_component);
                    }
                    final int hash = intent.filterHashCode();
                    if (_handledIntentCodes.add(hash)) {
                        added++;
                        Logger.info("%s Added hash[%s] for %s.", getClass().getSimpleName(), hash, intent);
                    } else {
                        Logger.info("%s Ignored hash %s for %s.", getClass().getSimpleName(), hash, intent);
                    }
                }

                if (Logger.isLoggable(Log.VERBOSE))
                    Logger.verbose("%s Managed to add [%s] intents.", getClass().getSimpleName(), added);
            }
        }

        /**
         * Notify this object that it should no longer care about messages with this title.
         * Note that {@link #registerIntent(Intent...)} sets this object's 'ComponentName' on intents
         * without a component, so intents passed here need the same component to match.
         * @param intents the intent instances to remove this object from handling.
         */
        @SuppressWarnings("WeakerAccess")
        public void unregisterIntent(Intent... intents) {

            if(intents != null) {
                if(Logger.isLoggable(Log.VERBOSE)) Logger.verbose("%s Trying to remove [%s] intents.", getClass().getSimpleName(), intents.length);
                int removed = 0;
                for(int i=0; i<intents.length; i++) {
                    final Intent intent = intents[i];
                    final int hash = intent.filterHashCode();
                    if(_handledIntentCodes.remove(hash)) {
                        removed++;
                        Logger.info("%s removed hash[%s] for %s.", getClass().getSimpleName(), hash, intent);
                    } else {
                        Logger.warn("%s Failed removing hash[%s] for %s. Registered????", getClass().getSimpleName(), hash, intent);
                    }
                }
                if(Logger.isLoggable(Log.VERBOSE)) Logger.verbose("%s Managed to remove [%s] intents.", getClass().getSimpleName(), removed);
            }
        }
    }

    /**
     * An inner class, so tasks belong to one message handler instance. The private constructor
     * limits subclasses to this file's nested classes.
     */
    @SuppressWarnings({"WeakerAccess", "NullableProblems"})
    public abstract class BroadcastTask implements Runnable {

        public abstract Context getContext();
        public abstract Intent getIntent();

        private BaseBroadcastHandler handler;
        private BroadcastReceiver.PendingResult pendingResult;
        private AtomicInteger pendingCount;

        private BroadcastTask(BaseBroadcastHandler handler, BroadcastReceiver.PendingResult pendingResult, AtomicInteger pendingCount) {
            this.handler = handler;
            this.pendingResult = pendingResult;
            this.pendingCount = pendingCount;

            // Incremented at construction, before submit, so the count covers the task before it
            // can run and decrement.
            this.pendingCount.incrementAndGet();
        }

        public void run() {
            if(Logger.isLoggable(Log.VERBOSE)) Logger.verbose("trying task for [%s] handler.", handler.getClass().getSimpleName());
            try {
                handler.handleReceive(getContext(), getIntent());
            } catch(Throwable t) {
                Logger.error("handler[%s] failed handling intent: %s", handler.getClass().getSimpleName(), getIntent().getAction(), t);
            } finally {
                try
                {
                    // Only the task that brings the count to zero calls finish(). An
                    // IllegalStateException from finish() is logged and does not escape run().
                    if(pendingCount.decrementAndGet() == 0) {
                        if (Logger.isLoggable(Log.VERBOSE))
                            Logger.verbose("Finishing pending result " + pendingResult.toString());
                        pendingResult.finish();
                    }
                } catch (IllegalStateException e)
                {
                    Logger.warn("Illegal state on broadcast finishing broadcast receiver");
                }
            }
        }
    }

    private final int maxThreads;
    private final BoundedThreadPoolExecutor executor;
    private final Set<BaseBroadcastHandler> registeredHandlers = new ArraySet<>();

    private class IntentBroadcastTask extends BroadcastTask {

        private final Context context;
        private final Intent intent;

        private IntentBroadcastTask(BaseBroadcastHandler handler, BroadcastReceiver.PendingResult pendingResult, AtomicInteger pendingCount, Context context, Intent intent) {
            super(handler, pendingResult, pendingCount);
            this.context = context;
            this.intent = intent;
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public Intent getIntent() {
            return intent;
        }
    }
}
