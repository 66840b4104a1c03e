package com.ralrevex.horizon.horizon_offline.provider;

import app.offline.OfflineConstants;

import ads.store.a0_2;

public final class VirtuosoContentProvider extends a0_2
{
    public VirtuosoContentProvider()
    {
        a0_2.c1(OfflineConstants.INSTANCE.getContentProviderAuthority());
    }

    @Override
    public String M0()
    {
        return OfflineConstants.INSTANCE.getContentProviderAuthority();
    }
}
