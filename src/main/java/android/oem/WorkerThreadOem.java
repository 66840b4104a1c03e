package android.oem;

import android.os.Looper;

import cache.manager.TaskExecutor;
import cache.manager.ThreadPool;
import util.ArgChecker;
import util.LooperHandler;

/**
 * A facility for creating and killing worker threads and handling all thread related event
 * calls via an Android Looper.
 */
public class WorkerThreadOem implements ThreadPool
{
    public final Thread  thread;
    public final LooperHandler looper;
    
    /**
     * Constructs a WorkerThreadOem with a default thread name.
     */
    public WorkerThreadOem()
    {
        this("com.nuance.dragon.toolkit.util.WorkerThread");
    }
    
    /**
     * Constructs a WorkerThreadOem but does not start it. You must explicitly
     * call start. The thread can later be stopped with the stop() method.
     * 
     * @param name  Thread name.
     */
    public WorkerThreadOem(String name)
    {
        ArgChecker.checkString("threadName", name);
       
        this.looper = new LooperHandler();
        
        this.thread = new Thread( 
                                new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // prepare() must run first so a Looper exists on this
                                        // thread before the hook runs and loop() blocks.
                                        Looper.prepare();
                                        getLooperQueue(WorkerThreadOem.this).onLooperPrepared();     
                                        Looper.loop();
                                    }
                                }, name);
    }
    
    @Override
    public void start()
    {
        this.thread.start();
    }
    
    @Override
    public void stop()
    {
        // Post to the internal looper a quit call.
        this.looper.post(new Runnable()
                         {
                            @Override
                            public void run()
                            {
                                Looper.myLooper().quit();
                            }
                         });
    }
    
    /**
     * Returns the internal Looper's thread task executor.
     * 
     * @return An Looper's thread task executor.
     */
    @Override
    public TaskExecutor getExecutor()
    {
        return new HandlerOem(this.looper);
    }
    
    /**
     * Returns the handler of the given worker thread.
     * 
     * @param wt    Worker thread.
     * 
     * @return      Its handler.
     */
    public static LooperHandler getLooperQueue(WorkerThreadOem wt)
    {
        return wt.looper;
    }
    
    @Override
    public Thread getThread()
    {
        return this.thread;
    }
}
