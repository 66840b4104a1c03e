/*
 * Supplies the Monitor binding from the Monitor.HOLDER instance for the given Context.
 */
package app.injection;

import android.content.Context;

import download.service.Monitor;

public class StorageModule
{
    public Monitor provideStorage(Context context)
    {
        return Monitor.HOLDER.getInstance(context);
    }
}
