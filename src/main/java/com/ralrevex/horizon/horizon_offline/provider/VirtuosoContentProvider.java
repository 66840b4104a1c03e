/*
 * Registers the offline content provider's authority: the constructor passes the value from
 * OfflineConstants to SdkContentProvider's static setter, and providerAuthority returns that same
 * value.
 */
package com.ralrevex.horizon.horizon_offline.provider;

import app.offline.OfflineConstants;

import ads.store.SdkContentProvider;

public final class VirtuosoContentProvider extends SdkContentProvider
{
    public VirtuosoContentProvider()
    {
        SdkContentProvider.setAuthority(OfflineConstants.INSTANCE.getContentProviderAuthority());
    }

    @Override
    public String providerAuthority()
    {
        return OfflineConstants.INSTANCE.getContentProviderAuthority();
    }
}
