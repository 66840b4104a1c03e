/*
 * Wraps another rendition selector and forwards each selection call to it, replacing the caller's
 * asset with the one given to setAsset. If setAsset has not run, the wrapped selector receives
 * null as the asset.
 */
package app.manifest;

import com.briridor.virtuososdk.client.IDASHManifestRenditionSelector;
import com.briridor.virtuososdk.client.ISegmentedAsset;

import java.util.List;

public class AssetRenditionSelector2 implements IDASHManifestRenditionSelector {
    public ISegmentedAsset asset;
    public IDASHManifestRenditionSelector selector;

    public AssetRenditionSelector2(IDASHManifestRenditionSelector selector) {
        this.selector = selector;
    }

    // Delegates using the stored asset rather than the one passed in
    @Override
    public IDASHManifestRenditionSelector.IDASHVideoRendition selectRendition(ISegmentedAsset asset,
            List<IDASHManifestRenditionSelector.IDASHVideoRendition> list) {
        return this.selector.selectRendition(this.asset, list);
    }

    public void setAsset(ISegmentedAsset asset) {
        this.asset = asset;
    }
}
