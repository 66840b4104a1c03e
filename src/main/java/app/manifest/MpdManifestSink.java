/*
 * Declares the hooks used when building MPD assets: attribute filtering, boolean lookups, a notice
 * once an asset exists, asset preparation with an HLS context, and matching a tag's values against
 * a set.
 */
package app.manifest;

import com.briridor.virtuososdk.client.builders.MPDAssetBuilder;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;

import java.net.URL;
import java.util.Set;

public interface MpdManifestSink {

    public boolean isAttributeAllowed(String attribute);

    public boolean getBooleanAttribute(String tag, boolean defaultValue);

    public void onAssetCreated(MPDAssetBuilder.MPDAssetParams params, IEngVSegmentedFile asset);

    public void prepareAsset(IEngVSegmentedFile asset, HlsAssetContext context, URL url);

    public boolean matchesAnyValue(String fromTag, Set<String> toCheck);

}
