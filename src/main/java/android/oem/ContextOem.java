/*
 * Wraps an Android Context behind the FileContext interface. It exposes the app's file
 * directories, opens packaged assets or raw resources as AssetFileDescriptorOem streams, and lists
 * asset names. The constructor takes an Object and checks that it is a Context before casting.
 * Most asset methods return null when the context is null or when opening or listing fails, and
 * they log IOExceptions through OemLog.
 */
package android.oem;

import android.content.Context;
import android.os.Environment;

import cache.manager.AssetStream;
import cache.manager.FileContext;
import util.ArgChecker;

import java.io.File;
import java.io.IOException;

/**
 * Enables access to the native Android app context.
 */
public class ContextOem implements FileContext
{
    public final Context context;
    
    /** Wraps the given Android Context in a ContextOem.
     * 
     * @param context  An android.content.Context
     */
    public ContextOem(Object context)
    {
        ArgChecker.checkArgument(context, context instanceof Context, "ContextOem is expecting android.content.Context in constructor");
        
        this.context = (Context) context;
    }
    
    @Override
    public Object getNativeContext()
    {
        return this.context;
    }
    
    @Override
    public File getFilesDir()
    {
        return this.context.getFilesDir();
    }
    
    @Override
    public File getExternalFilesDir()
    {
        // Passing null requests the app's root external files directory rather than a typed
        // subdirectory; Android returns null when shared storage is unavailable.
        return this.context.getExternalFilesDir(null);
    }
    
    @Override
    public AssetStream openAssetByName(String name)
    {
        if (this.context != null)
        {
            try
            {
                // openFd only works for assets stored uncompressed in the package; otherwise it
                // throws, the error is logged, and the method returns null.
                return new AssetFileDescriptorOem(this.context.getAssets().openFd(name));
            }
            catch (IOException e)
            {
                OemLog.error(this, "error when opening asset file descriptor: " + e.getMessage());
            }
        }
        
        return null;
    }
    
    @Override
    public AssetStream openAssetAt(int handle)
    {
        if (this.context != null)
        {
            // handle is a raw resource id; an unknown id makes openRawResourceFd throw
            // Resources.NotFoundException, which is unchecked and propagates to the caller.
            return new AssetFileDescriptorOem(this.context.getResources().openRawResourceFd(handle));
        }
        
        return null;
    }
    
    @Override
    public String[] listAssets(String assetSearchString)
    {
        try
        {
            // Returns the entry names directly under the given asset path, or null after logging
            // if listing fails.
            return this.context.getAssets().list(assetSearchString);
        }
        catch (IOException e)
        {
            OemLog.error(this, "error on returning all the assets: " + e.getMessage());
            return null;
        }        
    }
    
    @Override
    public FileContext getApplicationContext()
    {
        if (this.context != null)    
        {
            // Each call builds a new ContextOem, so callers get a distinct wrapper even when the
            // application context is the same.
            return new ContextOem(this.context.getApplicationContext());
        } 
        else 
        {
            return null;
        }
    }
}
