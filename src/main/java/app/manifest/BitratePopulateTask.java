/*
 * Populates a segmented asset from an HLS stream item. On-demand streams have their segments
 * downloaded from the start offset, and live streams have them refreshed. Bitrate details are then
 * recorded through the inherited reportAsset. Because reportAsset returns true, the shared
 * context's hasCustomManifest flag becomes true after the first report, so later tasks sharing
 * that context skip reporting.
 */
package app.manifest;

import com.briridor.virtuososdk.client.builders.HLSAssetBuilder;
import com.briridor.virtuososdk.exceptions.AssetCreationFailedException;
import com.briridor.virtuososdk.internal.impl.manifeststream.ManifestType;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import hls.stream.StreamItem;
import hls.stream.VideoVariantStream;

public class BitratePopulateTask extends PopulateTask {
    public StreamItem manifest;
    public HlsAssetContext options;
    public HLSAssetBuilder.HLSAssetParams hlsParams;

    public BitratePopulateTask(IEngVSegmentedFile asset, StreamItem manifest, HlsAssetContext options) {
        // The group id serves as the asset name and the end time is 0. isVod and isLive are always
        // opposites, both taken from the manifest's live flag.
        super(asset, options.params, options.params.groupId, options.params.getStartOffset(), 0L, !manifest.getLive(), manifest.getLive());
        this.manifest = manifest;
        this.options = options;
        this.hlsParams = options.params;
    }

    @Override
    public void populate() throws AssetCreationFailedException {
        if (isVod) {
            this.asset.downloadSegments(this.manifest, this.startTime, this.callbacks, this.options);
        } else {
            this.asset.refreshSegments(this.manifest, this.callbacks);
        }
        // Reporting happens only for bitrate-type manifests and only while no report has been
        // recorded for this context. The average-bandwidth flag is read only from a
        // VideoVariantStream; any other item type reports false, which selects a peak bitrate.
        if (!this.options.hasCustomManifest && this.manifest.getManifestType() == ManifestType.ManifestTypeBitrate) {
            boolean isAverage = this.manifest instanceof VideoVariantStream ? ((VideoVariantStream) this.manifest).getHasAverageBandwidth() : false;
            this.options.hasCustomManifest = reportAsset(this.asset, this.hlsParams, isAverage);
        }
    }
}
