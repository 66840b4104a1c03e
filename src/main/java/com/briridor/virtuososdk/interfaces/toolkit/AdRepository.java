package com.briridor.virtuososdk.interfaces.toolkit;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import ads.store.VastAdContract;
import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.ads.IServerDAIPackage;
import com.briridor.virtuososdk.client.ads.IVideoAdPackage;
import com.briridor.virtuososdk.utility.CommonUtil;
import fs.ConnectivityMonitor;
import dai.cue.DaiPackage;
import app.ads.AdImpression;
import app.ads.AdImpressionSender;
import ads.vast.VastAdPackage;

/**
 * Provides the stored ad packages of assets and queues ad impressions.
 */
public class AdRepository implements ConnectivityMonitor {


    /**
     * The DB provider unique key
     */
    public String key;
    /**
     * The context
     */
    public Context context;
    /**
     * The sync lock object
     */
    public final SyncLock lock;

    /**
     * Content Provider reference
     */
    public ContentResolver resolver;

    /**
     * Service based ad impression sender
     */
    public AdImpressionSender adManager = null;

    /**
     * Stored ready flag from CommonUtils fetch of settings
     */
    public Boolean ready = null;

    /**
     * Constructor.
     * @param context context necessary to access Android database
     * @param key the database unique provider key.
     */
    public AdRepository( Context context, String key)
    {
        this.key = key;
        this.context = context;
        lock = new AdRepository.SyncLock();
        resolver = this.context.getContentResolver();
    }

    /**
     * Queues an ad impression for sending.
     */
    @Override
    public void scheduleAdRequest(int maxWait, int time) {
        // ready is read from SDK settings once and cached, so later changes to adsEnabled are not
        // seen by this instance.
        ensureReady();
        if( !ready )
            return;

        // The sender is created on first use and reused for later impressions.
        if(adManager == null)
            adManager = new AdImpressionSender(context);

        AdImpression imp = new AdImpression(maxWait, time, resolver, key);
        adManager.send(imp);
    }

    /**
     * Retrieves the IVideoAdPackage for the specified asset.
     *
     * @param asset The asset to use to build an IVideoAdPackage
     * @return The IVideoAdPackage associated with the asset
     */
    @Override
    public IVideoAdPackage getVideoAdPackage(IAsset asset){

        ensureReady();
        if( !ready )
            return null;

        IVideoAdPackage pack = null;
        // Only assets in state 2 get a VAST package. Any other state returns null without a query.
        if(asset.getState() == 2 ){
            Cursor csr = null;
            try{
                // fetch all active ads of the asset in sequence order
                csr = resolver.query(VastAdContract.VastAd.getContentUri(key), VastAdContract.COLUMNS, "assetid=? AND inactive=0", new String[]{Integer.toString(asset.getId())}, "seq ASC");
                // A missing or empty cursor yields null rather than an empty package.
                if(csr != null && csr.getCount() > 0){
                    pack = new VastAdPackage(asset.getId(), csr);
                }
            }catch(Exception e){
                // Query or construction failures are logged and reported as null.
                Logger.warn("Issue fetching ads for asset: " + e.getMessage(), e);
            }
            finally{
                // The cursor is closed on every path, so the package must read what it needs while
                // it is being constructed.
                if(csr != null && !csr.isClosed())
                    csr.close();
            }
        }
        return pack;
    }

    /**
     * Retrieves the IServerDAIPackage for the specified asset.
     *
     * @param asset The asset to use to build an IServerDAIPackage
     * @return The IServerDAIPackage associated with the asset
     */
    @Override
    public IServerDAIPackage getServerDAIPackage(IAsset asset){

        ensureReady();
        if( !ready )
            return null;

        IServerDAIPackage pack = null;
        // DAI packages apply only to state 1. They come from the same table, but ordered by start
        // time instead of sequence.
        if(asset.getState() == 1 ){
            Cursor csr = null;
            try{
                // fetch all active ads of the asset in start time order
                csr = resolver.query(VastAdContract.VastAd.getContentUri(key), VastAdContract.COLUMNS, "assetid=? AND inactive=0", new String[]{Integer.toString(asset.getId())}, "startTime ASC");
                if(csr != null && csr.getCount() > 0){
                    pack = new DaiPackage(asset.getId(), csr, this, false);
                }
            }catch(Exception e){
                Logger.warn("Issue fetching ads for asset: " + e.getMessage(), e);
            }
            finally{
                if(csr != null && !csr.isClosed())
                    csr.close();
            }
        }
        return pack;
    }

    /**
     * Lazy load: null means the setting has not been read yet.
     */
    public final void ensureReady()
    {
        if(ready == null)
            ready = CommonUtil.getSdkSettings().adSupportEnabled;
    }

    public class SyncLock {}
}
