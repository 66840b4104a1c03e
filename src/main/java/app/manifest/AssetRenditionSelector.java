/*
 * Wraps another rendition selector and passes each selection call to it with the asset last given
 * to setAsset. setAsset therefore has to be called before any selection, otherwise the wrapped
 * selector is handed null.
 */
package app.manifest;

import com.briridor.virtuososdk.client.IHLSManifestRenditionSelector;
import com.briridor.virtuososdk.client.ISegmentedAsset;

import java.util.List;

public class AssetRenditionSelector implements IHLSManifestRenditionSelector {

    public IHLSManifestRenditionSelector delegate;
    public ISegmentedAsset asset;

    public AssetRenditionSelector(IHLSManifestRenditionSelector selector) {
        this.delegate = selector;
    }

    public void setAsset(ISegmentedAsset asset) {
        this.asset = asset;
    }

    // Delegates with the stored asset rather than the one passed in.
    @Override
    public IHLSVideoRendition selectRendition(ISegmentedAsset asset, List<IHLSVideoRendition> list) {
        return this.delegate.selectRendition(this.asset, list);
    }
}
