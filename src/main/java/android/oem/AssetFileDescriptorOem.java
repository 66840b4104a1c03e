/*
 * Adapts an Android AssetFileDescriptor to the AssetStream interface, so callers can open a
 * stream, read the declared length and close the descriptor without touching Android types. The
 * constructor takes an Object and checks its type with ArgChecker before casting. The stream and
 * close methods catch IOException and report it through OemLog instead of throwing.
 */
package android.oem;

import android.content.res.AssetFileDescriptor;

import cache.manager.AssetStream;
import util.ArgChecker;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Facilitates access to Android assets in the app.
 */
public class AssetFileDescriptorOem implements AssetStream
{
    /** Underlying AFD. */
    public final AssetFileDescriptor descriptor;
    
    /**
     * Wraps the given AssetFileDescriptor.
     * 
     * @param asset  An android.content.res.AssetFileDescriptor.
     */
    public AssetFileDescriptorOem(Object asset)
    {
        ArgChecker.checkArgument(asset, asset instanceof AssetFileDescriptor, "AssetFileDescriptorOem is expecting android.content.res.AssetFileDescriptor in constructor");
        
        // The cast relies on the instanceof check passed to ArgChecker just above.
        descriptor = (AssetFileDescriptor) asset;
    }
    
    @Override
    public FileInputStream openStream()
    {
        try
        {
            return descriptor.createInputStream();
        } 
        catch (IOException e)
        {
            OemLog.error(this, "error on createInputStream: " + e.getMessage());
            // Callers must treat a null stream as a failed open, because the IOException does not
            // reach them.
            return null;
        }
    }
    
    @Override
    public void close()
    {
        try
        {
            descriptor.close();
        } 
        catch (IOException e)
        {
            OemLog.error(this, "error on close: " + e.getMessage());
        }
    }
    
    @Override
    public long getLength()
    {
        // Length of the asset's region within the descriptor; AssetFileDescriptor reports
        // UNKNOWN_LENGTH (-1) when the region runs to the end of the file.
        return descriptor.getDeclaredLength();
    }
}
