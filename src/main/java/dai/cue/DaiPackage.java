/*
 * Holds one ad break's package: its ads split into active, pending and expired lists, plus the cue
 * points built from the active ones. The cursor constructor rebuilds it from stored rows. swapAds
 * promotes the pending ads and retireSecondary drops them; both end in refresh. refresh deletes
 * expired rows, saves each active ad with the package-level fields, and adds an INTERNAL
 * placeholder when no ads are active.
 */
package dai.cue;

import android.database.Cursor;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.client.ads.IServerDAICuePoint;
import com.briridor.virtuososdk.client.ads.IServerDAIPackage;

import fs.ConnectivityMonitor;

import java.util.ArrayList;
import java.util.List;

public class DaiPackage implements IServerDAIPackage {

    public ArrayList<ServerAd> activeAds = new ArrayList<>();
    public ArrayList<ServerAd> expiredAds = new ArrayList<>();
    /**
     * Rows flagged allowMulti load here; they replace the active set only when swapAds runs.
     */
    public ArrayList<ServerAd> pendingAds = new ArrayList<>();
    public ArrayList<CuePoint> cuePoints = new ArrayList<CuePoint>();
    public String breakId;
    public long totalOffset;
    public long contentOffset;
    public String contentId;
    public String sourceId;
    public String error;
    public long expiry;
    public int cueSetId;
    public ConnectivityMonitor connectivityMonitor = null;
    public boolean allowMulti = false;
    public boolean dirty = false;
    public ArrayList<CuePoint> pendingCuePoints = null;

    public DaiPackage() {
    }

    /**
     * Expects at least one row; package-level fields come from the first row, even an INTERNAL
     * placeholder, since refresh writes them into every saved row.
     */
    public DaiPackage(int toAssign, Cursor cursor, ConnectivityMonitor connectivityMonitor, boolean mixResults) {
        this();
        this.cueSetId = toAssign;
        this.connectivityMonitor = connectivityMonitor;
        this.allowMulti = mixResults;
        boolean moved = cursor.moveToFirst();
        ServerAd prototype = null;
        while (moved) {
            ServerAd details = new ServerAd(cursor);
            if (prototype == null) {
                prototype = details;
            }
            // The placeholder row carries only package data and never becomes an ad or a cue
            // point.
            if (!"INTERNAL".equals(details.getAdId())) {
                if (details.isAllowMulti()) {
                    pendingAds.add(details);
                } else {
                    activeAds.add(details);
                }
            }
            moved = cursor.moveToNext();
        }
        // assume that we have some details available

        breakId = prototype.getBreakId();
        totalOffset = prototype.getTotalOffset();
        contentOffset = prototype.getContentOffset();
        contentId = prototype.getContentId();
        sourceId = prototype.getSourceId();
        error = prototype.getError();
        expiry = prototype.getRefreshTime();
        mixResults = prototype.isAllowMulti();
        buildCuePoints();
    }

    public void retireSecondary() {
        expiredAds.addAll(pendingAds);
        pendingAds.clear();
        refresh();
    }

    /**
     * Order matters: cue points are rebuilt from the new active list before refresh saves it and
     * deletes the old rows.
     */
    public void swapAds() {
        expiredAds.addAll(activeAds);
        activeAds.clear();
        activeAds.addAll(pendingAds);
        pendingAds.clear();
        allowMulti = false;
        buildCuePoints();
        refresh();
    }

    /**
     * Returns the live list, which buildCuePackage adds to directly.
     */
    public List<ServerAd> getAds() {
        return activeAds;
    }

    /**
     * Returns a fresh list on each call, but the CuePoint objects inside are shared.
     */
    public List<IServerDAICuePoint> getCuePoints() {
        List<IServerDAICuePoint> points = new ArrayList<>();
        points.addAll(cuePoints);
        return points;
    }

    public String getSourceId() {
        return sourceId;
    }

    public long getExpiry() {
        return expiry;
    }

    public List<ServerAd> getPendingAds() {
        return pendingAds;
    }

    public String getContentId() {
        return contentId;
    }

    public void refresh() {
        String adId = "INTERNAL";
        // The placeholder keeps one saved row per package when no ads are active, and gives get(0)
        // below an element to read.
        if (activeAds.isEmpty()) {
            ServerAd details = new ServerAd(adId, 0, "INTERNAL", "INTERNAL", "INTERNAL",
                    contentId, sourceId, "INTERNAL", 0, 0);
            activeAds.add(details);
        }
        if (expiry == 0) {
            Logger.warning("Failed to parse expiry, defaulting to fixed interval");
            expiry = activeAds.get(0).getExpiryTime();
        }
        for (ServerAd expiredAd : expiredAds) {
            expiredAd.deleteRow();
        }
        expiredAds.clear();
        // cueSetId goes through setSequence, which stores it in each ad's assetId.
        for (ServerAd ad : activeAds) {
            ad.setSequence(cueSetId);
            ad.setRefreshTime(expiry);
            ad.setDeliveryDetails(breakId, error, totalOffset, contentOffset, allowMulti);
            ad.save();
        }
    }

    /**
     * Assumes active ads are in start order: an ad starting at or before the current cue's end
     * merges into it, so 0-15000 and 15000-30000 give one cue 0-30000, while an ad at 40000 starts
     * a new cue; an earlier start makes extendDuration throw.
     */
    public void buildCuePoints() {
        cuePoints.clear();
        CuePoint previous = null;
        for (ServerAd ad : activeAds) {
            long ts = ad.getStartTime();
            if (previous != null && (ts <= previous.getEndTime())) {
                previous.extendDuration(ts, ad.getDuration());
            } else {
                previous = new CuePoint(ts, ad.getDuration());
                cuePoints.add(previous);
            }
        }
    }

    public void setCueSetId(int cueSetId) {
        this.cueSetId = cueSetId;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public void setAllowMulti(boolean allowMulti) {
        this.allowMulti = allowMulti;
    }
}
