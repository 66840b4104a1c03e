/*
 * Represents the master manifest as a stream item whose base is its own source URL, and reports
 * the asset's uuid as its own in place of the inherited one.
 */
package hls.stream;

import com.briridor.virtuososdk.internal.impl.manifeststream.ManifestType;
import com.briridor.virtuososdk.internal.impl.manifeststream.StreamItemType;

public final class MainPlaylist extends StreamItem {
    public final String assetUuid;

    public MainPlaylist(String sourceUrl, String assetUuid, boolean live, int retryLimit) {
        super(sourceUrl, StreamItemType.MainManifest, ManifestType.ManifestTypeMaster, sourceUrl, live, retryLimit, false);
        this.assetUuid = assetUuid;
    }

    @Override
    public String getUuid() {
        return this.assetUuid;
    }
}
