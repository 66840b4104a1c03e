package app.drm;

import android.content.Context;

import e2.n_2;

/**
 * Implementations are initialized with a context, player and license server URL, then released.
 */
public interface DrmLicenseSource {

    public void initialize(Context context, n_2 exoPlayerInstance, String licenseServerUrl);

    public void release();
}
