/*
 * Sends log calls to android.util.Log under one fixed tag. Each method checks Log.isLoggable
 * first, so formatMessage builds the string only when that level is enabled. formatMessage
 * prefixes the message with a name taken from the source: the string itself, or a class name
 * resolved by ClassNames. No prefix is added while DebugMode is enabled.
 */
package android.oem;

import android.util.Log;

import util.ClassNames;

/**
 * Log helpers that only format the message when the level is loggable.
 */
public class OemLog
{
    public static void verbose(Object source, String msg)
    {
        if (Log.isLoggable("NMT", Log.VERBOSE))
        {
            Log.v("NMT", formatMessage(source, msg));
        }
    }
    
    public static void errorWithCause(Object source, String msg, Throwable e)
    {
        if (Log.isLoggable("NMT", Log.ERROR))
        {
            // Passing the Throwable makes Log.e append its stack trace to the entry.
            Log.e("NMT", formatMessage(source, msg), e);
        }   
    }
    
    public static void debug(Object source, String msg)
    {
        if (Log.isLoggable("NMT", Log.DEBUG))
        {
            Log.d("NMT", formatMessage(source, msg));
        }
    }
    
    public static void info(Object source, String msg)
    {
        if (Log.isLoggable("NMT", Log.INFO))
        {
            Log.i("NMT", formatMessage(source, msg));
        }
    }
    
    public static void warn(Object source, String msg)
    {
        if (Log.isLoggable("NMT", Log.WARN))
        {
            Log.w("NMT", formatMessage(source, msg));
        }
    }
    
    public static void error(Object source, String msg)
    {
        if (Log.isLoggable("NMT", Log.ERROR))
        {
            Log.e("NMT", formatMessage(source, msg));
        }
    }
    
    
    /**
     * For example, source "Net" and msg "up" give "Net: up". A null source, or an empty or null prefix,
     * returns msg unchanged.
     */
    public static String formatMessage(Object source, String msg)
    {
        if (source == null)
        {
            return msg;
        }
        
        String prefix = null;
        // With DebugMode enabled no prefix is added, so formatMessage("Net", "up") returns just
        // "up"; the "Net: up" form appears only when DebugMode is disabled.
        if (DebugMode.isEnabled())
        {
            prefix = null;
        }
        else if (source instanceof String)
        {
            prefix = (String) source;
        }
        else
        {
            // A Class source is named directly; any other object is named by its runtime class.
            prefix = ClassNames.nameOf((source instanceof Class) ?
                                       (Class<?>) source : source.getClass()); 
        }
        
        if (prefix == null      ||
            prefix.length() == 0)
        {
            return msg;
        }
        else
        {
            return prefix + ": " + msg;
        }
    }
    
    public static final class DebugMode
    {
        /**
         * Computed once at class load from this nested class's own simple name.
         */
        public static final boolean enabled = !"Obf".equals(DebugMode.class.getSimpleName());
        
        /**
         * Returns true unless this class is named "Obf".
         */
        public static boolean isEnabled()
        {
            return enabled;
        }
    }
}
