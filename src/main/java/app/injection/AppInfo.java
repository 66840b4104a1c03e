/*
 * Holds the application Context and looks up the client package name from it on first request,
 * caching it once the lookup returns non-null.
 */
package app.injection;

import android.content.Context;

import com.briridor.virtuososdk.utility.CommonUtil;

public class AppInfo
{
    public Context context = null;
    public String packageName = null;

    public AppInfo(Context context)
    {
        this.context = context;
    }

    public Context getContext()
    {
        return context;
    }

    public String getPackageName()
    {
        if (packageName == null)
            packageName = CommonUtil.getClientPackage(getContext());

        return packageName;
    }

}
