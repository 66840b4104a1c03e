/*
 * Declares one factory method that turns a segmented file and asset parameters into a
 * PopulateState.
 */
package app.manifest;

import com.briridor.virtuososdk.client.builders.AssetParams;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;

public interface AssetFactory {

    public PopulateState createAsset(IEngVSegmentedFile asset, AssetParams params);
}
