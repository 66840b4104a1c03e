/*
 * Holds the working state for building one HLS asset: the fixed builder parameters, plus URLs, the
 * segmented file, a cue package, parsed playlists and selection flags. Only params is final; every
 * other field starts as null, -1 or false and is filled in later.
 */
package app.manifest;

import com.briridor.virtuososdk.client.builders.HLSAssetBuilder;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;

import dai.cue.DaiPackage;
import hls.stream.StreamItem;

import java.util.List;

public class HlsAssetContext {

    public final HLSAssetBuilder.HLSAssetParams params;
    public String[] urls;
    public IEngVSegmentedFile file;
    public DaiPackage manifest;
    public List<? extends StreamItem> playlists;
    public int selectedIndex = -1;
    public boolean isLive = false;
    public PopulateState selectedRendition = null;
    public boolean hasCustomManifest = false;

    public HlsAssetContext(HLSAssetBuilder.HLSAssetParams params) {
        this.params = params;
        this.urls = null;
        this.file = null;
        this.manifest = null;
    }
}
