package android.oem;

import android.util.Log;

import util.ClassNames;

/**
 * Log helpers that only format the message when the level is loggable.
 */
public class OemLog
{
    public static void verbose(Object obj, String msg)
    {
        // All levels use the tag "NMT"; by default isLoggable is true only from INFO up, so
        // verbose and debug pass only if that tag's level is lowered.
        if (Log.isLoggable("NMT", Log.VERBOSE))
        {
            Log.v("NMT", formatMessage(obj, msg));
        }
    }
    
    public static void errorWithCause(Object obj, String msg, Throwable e)
    {
        if (Log.isLoggable("NMT", Log.ERROR))
        {
            Log.e("NMT", formatMessage(obj, msg), e);
        }   
    }
    
    public static void debug(Object obj, String msg)
    {
        if (Log.isLoggable("NMT", Log.DEBUG))
        {
            Log.d("NMT", formatMessage(obj, msg));
        }
    }
    
    public static void info(Object obj, String msg)
    {
        if (Log.isLoggable("NMT", Log.INFO))
        {
            Log.i("NMT", formatMessage(obj, msg));
        }
    }
    
    public static void warn(Object obj, String msg)
    {
        if (Log.isLoggable("NMT", Log.WARN))
        {
            Log.w("NMT", formatMessage(obj, msg));
        }
    }
    
    public static void error(Object obj, String msg)
    {
        if (Log.isLoggable("NMT", Log.ERROR))
        {
            Log.e("NMT", formatMessage(obj, msg));
        }
    }
    
    
    /**
     * For example, obj "Net" and msg "up" give "Net: up". A null obj, or an empty or null prefix,
     * returns msg unchanged.
     */
    public static String formatMessage(Object obj, String msg)
    {
        if (obj == null)
        {
            return msg;
        }
        
        String strRep = null;
        // While DebugMode is enabled, no prefix is added.
        if (DebugMode.isEnabled())
        {
            strRep = null;
        }
        else if (obj instanceof String)
        {
            strRep = (String) obj;
        }
        else
        {
            // A Class argument is named directly; any other object is named by its runtime class.
            strRep = ClassNames.nameOf((obj instanceof Class) ?
                                       (Class<?>) obj : obj.getClass()); 
        }
        
        if (strRep == null      ||
            strRep.length() == 0)
        {
            return msg;
        }
        else
        {
            return strRep + ": " + msg;
        }
    }
    
    public static final class DebugMode
    {
        /**
         * Computed once, when the class is loaded.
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
