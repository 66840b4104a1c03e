package app.manifest;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.client.ISegment;
import com.briridor.virtuososdk.exceptions.AssetCreationFailedException;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.manifestparsing.HlsManifestParser;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import dai.cue.CueManager;
import dai.cue.DaiPackage;
import dai.cue.ServerAd;
import download.service.Segment;
import hls.stream.StreamItem;
import kotlinx.coroutines.Dispatchers;

/**
 * Re-parses the manifest of an asset with server-side (DAI) ads, to refresh its ads: the HLS parse
 * runs as for a new asset (the selector's sink receives the new ad package), then the tracks that
 * were selected, whether the ads differ from the asset's current package, and the segments of the
 * new manifest that fall in its ad breaks (the segments to download as the new ads) are kept for
 * the caller.
 */
public class DaiManifestParser extends HlsManifestParser {

    public final DaiPackage currentPackage;
    public final IEngVSegmentedFile file;
    public final long byteLimit;
    public boolean daiChanged = false;
    public final List<StreamItem> selectedTracks = new ArrayList<>();
    public List<Segment> downloadSegments = new ArrayList<>();

    public DaiManifestParser(URL contentUrl, String assetUuid, StreamSelector trackSelector, DaiPackage currentPackage,
                             IEngVSegmentedFile file, long byteLimit) {
        super(contentUrl, assetUuid, trackSelector, trackSelector.getObserver(), Dispatchers.getIO());
        this.currentPackage = currentPackage;
        this.file = file;
        this.byteLimit = byteLimit;
    }

    /** Parses the manifest; the result's code is 0 on success. */
    public StringParseResult parse() {
        return processHLSAssetFromManifest();
    }

    @Override
    public void onManifestParsed() {
        selectedTracks.clear();
        // The selector marks the tracks it chose for download; only those were fetched.
        for (StreamItem item : getStreamItems()) {
            if (item.getForceRefresh()) {
                selectedTracks.add(item);
            }
        }
        DaiPackage update = getDaiAd();
        daiChanged = !sameAds(currentPackage, update);
        downloadSegments = new ArrayList<>();
        if (update == null) {
            return;
        }
        List<ISegment> segments = new ArrayList<>();
        for (StreamItem item : selectedTracks) {
            try {
                segments.addAll(file.parseSegments(item, byteLimit, null));
            } catch (AssetCreationFailedException e) {
                Logger.warn("Could not read the segments of " + item.getSourceUrl() + " on ad refresh: " + e.getMessage());
            }
        }
        downloadSegments = new CueManager().collectSegments(update.getCuePoints(), segments);
    }

    /** Whether both packages hold the same ads (by ad id, in order). */
    public static boolean sameAds(DaiPackage a, DaiPackage b) {
        if (a == null || b == null) {
            return a == b;
        }
        List<ServerAd> adsA = a.getAds();
        List<ServerAd> adsB = b.getAds();
        if (adsA.size() != adsB.size()) {
            return false;
        }
        for (int i = 0; i < adsA.size(); i++) {
            String idA = adsA.get(i).getAdId();
            String idB = adsB.get(i).getAdId();
            if (idA == null ? idB != null : !idA.equals(idB)) {
                return false;
            }
        }
        return true;
    }

    public boolean getDaiChanged() {
        return daiChanged;
    }

    public List<Segment> getDownloadSegments() {
        return downloadSegments;
    }

    public List<StreamItem> getSelectedTracks() {
        return selectedTracks;
    }
}
