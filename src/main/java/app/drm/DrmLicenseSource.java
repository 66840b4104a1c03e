/*
 * Declares the setup and teardown contract for a DRM license source attached to an ExoPlayer.
 */
package app.drm;

import android.content.Context;

import androidx.media3.exoplayer.ExoPlayer;

public interface DrmLicenseSource {

    public void initialize(Context context, ExoPlayer exoPlayerInstance, String licenseServerUrl);

    public void release();
}
