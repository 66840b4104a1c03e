/*
 * Supplies the DownloadStore binding by returning CacheProvider's cache for the given Context.
 */
package app.injection;

import android.content.Context;

import app.download3.CacheProvider;
import app.download3.DownloadStore;

public class ConfigModule
{
    public DownloadStore provideConfig(Context context)
    {
        return CacheProvider.getCache(context);
    }
}
