/*
 * Dispatches each received broadcast to every registered handler whose set of intent filter hash
 * codes contains the intent's filterHashCode, running each match on a bounded thread pool.
 * onReceive seeds a shared AtomicInteger at 1 for its own dispatch loop. Each BroadcastTask adds
 * one when constructed and removes one after its handler runs. The PendingResult is finished when
 * the count reaches zero, which happens once: after the loop and every submitted task are done.
 * Handlers record intents as hash codes, filling in their own component on intents that lack one
 * before hashing, so incoming intents are matched against those completed filters.
 */
package com.briridor.virtuososdk.service;

import static com.briridor.virtuososdk.utility.logger.CnCLogger.Log;

import android.content.BroadcastReceiver.PendingResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.briridor.virtuososdk.utility.CommonUtil.CnCLogLevel;

import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import threading.NamedThreadFactory;
import threading.BoundedThreadPoolExecutor;
import java.util.concurrent.CopyOnWriteArraySet;

public final class BroadcastReceiverMessageHandler {

    /**
     * Starts with one core thread and can grow to poolSize threads.
     */
    private final BoundedThreadPoolExecutor executor;
    /**
     * Copy-on-write, so the loop in onReceive iterates a snapshot and handlers can be registered
     * or removed while a broadcast is being dispatched without a ConcurrentModificationException.
     */
    private final Set<BaseBroadcastHandler> handlers = new CopyOnWriteArraySet<BaseBroadcastHandler>();
    private final int poolSize;

    /**
     * Inner class so it can be created only by this handler; subclasses supply the context and
     * intent, and run always releases its share of the pending count.
     */
    public abstract class BroadcastTask implements Runnable {
        private BaseBroadcastHandler handler;
        private AtomicInteger pendingCount;
        private PendingResult result;

        /**
         * The increment happens here, before submit, so the count cannot fall to zero while
         * onReceive is still submitting tasks.
         */
        private BroadcastTask(BaseBroadcastHandler handler, PendingResult result,
                AtomicInteger pendingCount) {
            this.handler = handler;
            this.result = result;
            this.pendingCount = pendingCount;
            pendingCount.incrementAndGet();
        }

        @Override
        public void run() {
            if (Log.shouldLog(CnCLogLevel.NOTICE)) {
                Log.notice("trying task for [%s] handler.", handler.getClass()
                        .getSimpleName());
            }
            try {
                handler.handleReceive(getContext(), getIntent());
            } catch (Throwable t) {
                Log.warn("handler[%s] failed handling intent: %s", handler.getClass()
                        .getSimpleName(), getIntent()
                                .getAction(),
                        t);
            } finally {
                try {
                    // Only the last holder of the count finishes the result; earlier tasks just
                    // decrement.
                    if (pendingCount.decrementAndGet() == 0) {
                        if (Log.shouldLog(CnCLogLevel.NOTICE))
                            Log.notice("Finishing pending result " + result.toString());
                    	result.finish();
                    }
                } catch (IllegalStateException ex) {
                    Log.trace("Illegal state on broadcast finishing broadcast receiver");
                }
            }
        }

        public abstract Context getContext();

        public abstract Intent getIntent();
    }

    /**
     * This class maps together a group of intents to perform a specific task.
     * How this task handles the broadcast is determined by the handleMessage implementation in the class
     */
    public abstract static class BaseBroadcastHandler {

        /**
         * Given to registered intents that have no component; may be null when the Intent-only
         * constructor is used.
         */
        private final ComponentName _component;
    
        /**
         * Holds Intent.filterHashCode values, which cover action, data, type, package, component
         * and categories but not extras, so two intents differing only in extras share one code.
         */
        private final Set<Integer> _handledIntentCodes = new CopyOnWriteArraySet<Integer>();
    
        /**
         * Converts the intentFilters to their hashcode, and gives the receiver a pass if the intents filter code can be derived 
         */
        public BaseBroadcastHandler(ComponentName component, Intent... intents) {
        	Log.discard("Constructing");
            // Must be set before registerIntent runs, because registration copies it into intents
            // that lack a component.
            _component = component;
            this.registerIntent(intents);
        }
    
        public BaseBroadcastHandler(Context c, Class<?> component, Intent... intents) {
            this(new ComponentName(c, component), intents);
        }

        /**
         * With a null component, intents registered without one stay without one, so they only
         * match incoming intents that also have no component.
         */
        public BaseBroadcastHandler(Intent... intents) {
            this(null, intents);
        }
    
        /**
         * Called on the executor thread; it checks the code again, so an intent unregistered or
         * cleared after onReceive matched it is skipped here.
         */
        private void handleReceive(Context context, final Intent intent) {
            if (intent == null) {
                if (Log.shouldLog(CnCLogLevel.DEBUG))
                    Log.debug("%s Cannot handle a null intent", getClass().getSimpleName());
                return;
            }
            // The incoming intent is not given _component, so a filter that received it at
            // registration only matches broadcasts explicitly addressed to that component.
            int intentFilter = intent.filterHashCode();
            if (!_handledIntentCodes.contains(intentFilter)) {
                Log.trace("%s intent hashcode [%s] for %s is not registered.", getClass().getSimpleName(), intentFilter, intent.getAction());
                return;
            }
            Log.discard("intent hashcode [%s] okay, calling impl [%s] to handle message for %s .", intentFilter, getClass().getSimpleName(), intent.getAction());
            this.handleMessage(context, intent);
            Log.discard("intent hashcode [%s] %s handled by %s.", intentFilter, intent.getAction(), getClass().getSimpleName());
        }
        
        /**
         * Called by onReceive on the receiving thread to decide whether to submit a task at all.
         */
        public boolean canHandleIntent(Intent intent) {
            if (intent == null) {
                Log.trace("%s intent is null - cannot handle.", getClass().getSimpleName());
                return false;
            }
            int code = intent.filterHashCode();
            if (!_handledIntentCodes.contains(code)) {
                if (Log.shouldLog(CnCLogLevel.NOTICE)) {
                    Log.notice("%s cannot handle %s with code: %s.", getClass().getSimpleName(), intent, code);
                }
                return false;
            }
            return true;
        }

        /**
         * After this, canHandleIntent returns false for every intent until registerIntent is
         * called again.
         */
        public void clear() {
            _handledIntentCodes.clear();
        }
    
        /**
         * The action to take when a valid broadcast is received
         */
        public abstract void handleMessage(Context context, final Intent intent);
    
        /**
         * Intents without a ComponentName get the component provided in the super constructor
         * @param intents the intents to register
         */
        public void registerIntent(Intent... intents) {
            if (intents != null) {
                if (Log.shouldLog(CnCLogLevel.NOTICE)) {
                    Log.notice("%s Trying to add [%s] intents.", getClass().getSimpleName(), intents.length);
                }
                int count = 0;
                for (int i = 0; i < intents.length; i++) {
                    Intent intent = intents[i];
                    // Changes the caller's Intent object by setting the component on it.
                    if (intent.getComponent() == null) {
                        intent.setComponent(_component);
                    }
                    int hash = intent.filterHashCode();
                    // Set.add returns false for a code already present, so duplicates are ignored
                    // and only new codes are counted.
                    if (_handledIntentCodes.add(hash)) {
        	            count++;
                        Log.discard("%s Added hash[%s] for %s.", getClass().getSimpleName(), hash, intent);
                    } else {
                        Log.discard("%s Ignored hash %s for %s.",getClass().getSimpleName(), hash, intent);
                    }
                }
                if (Log.shouldLog(CnCLogLevel.NOTICE)) {
                    Log.notice("%s Managed to add [%s] intents.", getClass().getSimpleName(), count);
                }
            }
        }
    
        public void unregisterIntent(Intent... intents) {
            if (intents != null) {
        	    if (Log.shouldLog(CnCLogLevel.NOTICE)) {
        		    Log.notice("%s Trying to remove [%s] intents.", getClass().getSimpleName(), intents.length);
        	    }                
        	    int count = 0;
                for (int i = 0; i < intents.length; i++) {
                    Intent intent = intents[i];
                    // No component is filled in here, so the intent must carry the same component
                    // it had after registration, for example the handler's own, or the hash
                    // differs and nothing is removed.
                    int hash = intent.filterHashCode();
                    if (_handledIntentCodes.remove(hash)) {
    	                count++;
                        Log.discard("%s removed hash[%s] for %s.", getClass().getSimpleName(), hash, intent);
                    } else {
                        Log.trace("%s Failed removing hash[%s] for %s. Registered????", getClass().getSimpleName(), hash, intent);
                    }
                }
        	    if (Log.shouldLog(CnCLogLevel.NOTICE)) {
        		    Log.notice("%s Managed to remove [%s] intents.", getClass().getSimpleName(), count);
        	    }                
            }
        }

    }

    /**
     * Create an instance with one thread.
     */
    public BroadcastReceiverMessageHandler() {
        this(1);
    }

    /**
     * Creates an instance with the number of threads provided. Minimum threads = 1.
     * @param poolSize the number of threads
     */
    public BroadcastReceiverMessageHandler(int poolSize) {
        // A pool size of 0 or less becomes 1; for example -3 gives one thread.
        this.poolSize = Math.max(1, poolSize);
        // Worker threads are named from the "msg_handler" prefix.
        executor = new BoundedThreadPoolExecutor(1, this.poolSize, new NamedThreadFactory(
                "msg_handler"));
    }

    /**
     * Calls clear on each child handler and the clears its own set of registered handlers.
     */
    public void clear() {
        // Handlers are cleared first, so a handler object still referenced elsewhere also stops
        // matching intents.
        for(BaseBroadcastHandler h : handlers) {
            h.clear();
        }
        handlers.clear();
    }

    /**
     * Used to submit the intent to all registered handlers to check if they can handle this intent.
     * If the handler supports this intent its task will be executed on the executor. If none of the
     * handlers supports this intent then the broadcast receiver will finish.
     *
     * @param context The context passed to the broadcastreceiver.
     * @param intent The intent ot check
     * @param result The pending result of the receiver.
     */
    public void onReceive(final Context context, final Intent intent, final PendingResult result) {

        Log.discard("checking handlers[total:%s] for handling of : %s ", handlers.size(), intent);
    	// The initial 1 is the dispatch loop's own share, released after all matching tasks are
    	// submitted.
    	final AtomicInteger pendingCount = new AtomicInteger(1);
        for(final BaseBroadcastHandler handler : handlers) {
            if(handler.canHandleIntent(intent)) {
                if (Log.shouldLog(CnCLogLevel.NOTICE)) {
                    Log.notice("found handler[%s] for intent : %s", handler.getClass().getSimpleName(), intent.getAction());
                }

                // The anonymous subclass captures this call's context and intent for the task.
                executor.submit(new BroadcastTask(handler, result, pendingCount) {
                    @Override
                    public Context getContext() {
                        return context;
                    }

                    @Override
                    public Intent getIntent() {
                        return intent;
                    }
                });
            }
        }
    	// With no matching handler the count goes from 1 to 0 and the result is finished here;
    	// otherwise the last task to end finishes it.
    	if (pendingCount.decrementAndGet() == 0) {
            if (Log.shouldLog(CnCLogLevel.DEBUG))
                Log.debug("no handler found for intent : %s", intent);
    		result.finish();
    	}
    }

    /**
     * Registers all message handlers provided.
     *
     * @param handlers list of broadcast message handlers
     */
    public void registerMessageHandler(BaseBroadcastHandler... handlers) {
        if(handlers != null) {
            if (Log.shouldLog(CnCLogLevel.NOTICE)) {
                Log.notice("Trying to add [%s] handlers.", handlers.length);
            }
            int count = 0;
            for(int i = 0; i < handlers.length; i++) {
                BaseBroadcastHandler handler = handlers[i];
                // Duplicates are detected with the handler's equals, and a handler already present
                // is not added or counted again.
                if(this.handlers.add(handler)) {
                    count++;
                    Log.discard("Added handler[%s].", handler.getClass().getSimpleName());
                } else {
                    Log.discard("Ignored handler[%s].", handler.getClass().getSimpleName());
                }
            }
            if (Log.shouldLog(CnCLogLevel.NOTICE)) {
                Log.notice("Managed to add [%s] handlers. Total registered now %s", count, this.handlers.size());
            }
        }
    }

    /**
     * Unregisters all the message handlers provided
     * @param handlers handlers to remove
     */
    public void unregisterMessageHandler(BaseBroadcastHandler... handlers) {
        if (handlers != null) {
            if (Log.shouldLog(CnCLogLevel.NOTICE)) {
                Log.notice("Trying to remove [%s] handlers.", handlers.length);
            }
            int count = 0;
            for (int i = 0; i < handlers.length; i++) {
                BaseBroadcastHandler handler = handlers[i];
                // remove returns false for a handler that was never registered, which is logged
                // and not counted.
                if (this.handlers.remove(handler)) {
                    count++;
                    Log.discard("removed handler[%s].", handler.getClass().getSimpleName());
                } else {
                    Log.trace("Failed removing handler[%s]. Registered????", handler.getClass().getSimpleName());
                }
            }
            if (Log.shouldLog(CnCLogLevel.NOTICE)) {
                Log.notice("Managed to remove [%s] handlers. Total registered now %s", count, this.handlers.size());
            }
        }
    }
}
