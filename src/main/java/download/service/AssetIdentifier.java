/*
 * Adds a settable sequence number to the SDK identifier type.
 */
package download.service;

import com.briridor.virtuososdk.client.IIdentifier;

public interface AssetIdentifier extends IIdentifier {
    void setSequence(int val);
}
