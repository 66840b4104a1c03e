/*
 * Picks which LicenseProvider implementation to build from the player configuration. Both loaders
 * get the same context, DRM callback, DRM info holder, persistent storage and user agent, so
 * callers work only through the LicenseProvider interface whichever branch runs.
 */
package drm.license;

import android.content.Context;

import androidx.media3.exoplayer.drm.MediaDrmCallback;

import app.drm2.DrmInfoHolder;
import app.playerconfig.PlayerConfiguration;

public final class LicenseProviderFactory {
    public final LicenseProvider createLicenseProvider(Context context,
                                                       PlayerConfiguration configuration,
                                                       MediaDrmCallback callback,
                                                       DrmInfoHolder drmInfoHolder,
                                                       PersistentLicenseStorage persistentLicenseStorage,
                                                       String userAgent) {
        // With the license-id-from-manifest flag set the manifest loader is used; otherwise the
        // DRM content id loader is used.
        if (configuration.getLicenseIdFromManifest()) {
            return new ManifestLicenseLoader(context,
                callback,
                drmInfoHolder,
                persistentLicenseStorage,
                userAgent);
        } else {
            return new DrmContentIdLicenseLoader(context,
                callback,
                drmInfoHolder,
                persistentLicenseStorage,
                userAgent);
        }
    }
}
