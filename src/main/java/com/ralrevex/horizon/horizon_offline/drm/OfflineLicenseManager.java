/*
 * Supplies a LicenseManager subclass for offline playback whose provisioning and key request hooks
 * return null rather than response bytes, and whose license acquisition URL is an empty string.
 */
package com.ralrevex.horizon.horizon_offline.drm;

import android.media.MediaDrm;

import com.briridor.virtuososdk.client.drm.LicenseManager;

import java.util.UUID;

public final class OfflineLicenseManager extends LicenseManager
{

    @Override
    public byte[] executeProvisionRequest(final UUID uuid, final MediaDrm.ProvisionRequest request)
    {
        new StringBuilder("OfflineLicenseManager. executeProvisionRequest: ").append(request);

        return null;
    }

    @Override
    public byte[] executeKeyRequest(final UUID uuid, final MediaDrm.KeyRequest request)
    {
        new StringBuilder("OfflineLicenseManager. executeKeyRequest: ").append(request);

        return null;
    }

    /**
     * The same empty string is returned on every call.
     */
    @Override
    public String getLicenseAcquisitionUrl()
    {
        return "";
    }
}
