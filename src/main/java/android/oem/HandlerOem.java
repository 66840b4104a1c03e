package android.oem;

import android.os.Handler;
import android.os.Looper;

import cache.manager.TaskExecutor;
import util.ArgChecker;

/**
 * Provides access to the Android Handler.
 */
public class HandlerOem implements TaskExecutor
{
    public final Handler handler;
    
    /**
     * Constructs a new HandlerOem wrapping a new Handler.
     */
    public HandlerOem()
    {
        this(false);
    }
    
    /**
     * Constructs a new HandlerOem wrapping a new Handler.
     * 
     * @param mainThread  Whether to bind the Handler to the main looper.
     */
    public HandlerOem(boolean mainThread)
    {
        this.handler = (mainThread) ? new Handler(Looper.getMainLooper()) :
                                      new Handler();
    }
    
    /**
     * Creates a HandlerOem around the given Handler.
     * 
     * @param handler   An android.os.Handler.
     */
    public HandlerOem(Object handler)
    {
        ArgChecker.checkArgument(handler, handler instanceof Handler, "HandlerOem is expecting android.os.Handler in constructor");
        
        this.handler = (Handler) handler;
    }
    
    @Override
    public boolean offer(Runnable task)
    {
        if (this.handler != null)
        {
            return this.handler.post(task);
        }
        else
        {
            return false;
        }
    }
    
    @Override
    public boolean schedule(Runnable task, long delay)
    {
        if (this.handler != null)
        {
            return this.handler.postDelayed(task, delay);
        }
        else
        {
            return false;
        }
    }
  
    @Override
    public void execute(Runnable task)
    {
        if (this.handler != null)
        {
            this.handler.post(task);
        }
    }
    
    @Override
    public boolean remove(Runnable task)
    {
        if (this.handler != null)
        {
            this.handler.removeCallbacks(task);
        }
        return false;
    }
}
