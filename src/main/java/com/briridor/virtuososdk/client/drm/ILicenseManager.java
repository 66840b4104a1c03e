package com.briridor.virtuososdk.client.drm;

import android.content.Context;
import android.media.MediaDrm;

import com.briridor.virtuososdk.client.IAsset;

import java.io.IOException;
import java.util.UUID;

/**
 * A licence manager: posts DRM key and provisioning requests to the licence server and keeps the
 * offline keys of an asset. The SDK's default is {@link LicenseManager}; a client names its own
 * class in the manifest meta-data read by CommonUtil.getLicenseManager.
 */
public interface ILicenseManager {

    /** Binds the manager to the asset whose keys it reads and writes; returns the manager. */
    ILicenseManager forAsset(IAsset asset);

    /** Posts a key request to the licence server and returns the server's response. */
    byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws IOException;

    /** Posts a provisioning request and returns the server's response. */
    byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) throws IOException;

    /** Stores a licence (key set) under the cache id; true when it was written. */
    boolean saveLicense(Context context, String cacheId, byte[] key);

    /** The licence stored under the cache id, or null. */
    byte[] getCachedLicense(Context context, String cacheId);

    /** Removes every stored licence. */
    void removeAllLicenses(Context context);

    int getVersion();
}
