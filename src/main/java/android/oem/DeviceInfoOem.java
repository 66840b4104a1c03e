/*
 * Answers PathProvider queries about the carrier, the active network type, the app label and
 * version, and a device description. It reads them from Android system services and the package
 * manager, using the native Context taken out of a FileContext. getInstance creates one shared
 * instance lazily in a static field and then reuses it.
 */
package android.oem;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import cache.manager.FileContext;
import cache.manager.PathProvider;
import device.DeviceProperties;
import validation.Require;

/**
 * Provides some miscellaneous system information.
 */
public class DeviceInfoOem implements PathProvider
{
    public Context context; // Reference to the Android context.
    /**
     * Set by the first getInstance call; later calls return it and ignore their ctx argument.
     */
    public static DeviceInfoOem instance;
    
    public DeviceInfoOem(FileContext ctx)
    {
        Require.nonNull("context", ctx);
        
        // getNativeContext must return an android.content.Context, or this cast throws
        // ClassCastException.
        this.context = (Context) ctx.getNativeContext();
    }
    
    /**
     * Returns the singleton PathProvider.
     * 
     * @param ctx   Context used when the instance is first created.
     * 
     * @return      Singleton instance.
     */
    public static PathProvider getInstance(FileContext ctx)
    {
        if (instance == null)
        instance = new DeviceInfoOem(ctx);
        
        return instance;
    }
    
    @Override
    public String getCarrierName()
    {
        TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        
        // Name of the network operator the device is currently registered with, as reported by
        // TelephonyManager.
        return tm.getNetworkOperatorName();
    }
    
    @Override
    public String getNetworkType()
    {
        ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        NetworkInfo currentNetwork = cm.getActiveNetworkInfo();
        
        // When there is no active network the result is null; otherwise it is a type name such as
        // WIFI or MOBILE.
        return currentNetwork != null ? currentNetwork.getTypeName() : null;
    }
    
    @Override
    public String getAppNameAndVersion()
    {
        try
        {        
            PackageManager pm = this.context.getPackageManager();
            String pName = this.context.getPackageName();
            
            // getApplicationLabel returns a CharSequence, so this cast assumes the label is a
            // String.
            String appName = (String) pm.getApplicationLabel(pm.getApplicationInfo(pName, 0));
            String version = pm.getPackageInfo(pName, 0).versionName;
            
            // The label and the versionName are joined by a single space.
            return appName + " " + version;
        }
        catch (Exception e)
        {
            // Any failure, such as NameNotFoundException or a label that is not a String, yields
            // null instead of an exception.
            return null;
        }
    }
    
    @Override
    public String getDeviceDescription()
    {
        return DeviceProperties.describe(this.context);
    }
    
    @Override
    public String getPlatform()
    {
        return "android";
    }
}
