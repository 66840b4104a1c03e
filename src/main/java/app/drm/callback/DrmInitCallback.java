/*
 * Callback contract for reporting DRM initialization readiness, its init data, or an error.
 */
package app.drm.callback;

import com.briridor.virtuososdk.client.drm.VirtuosoDrmInitData;

public interface DrmInitCallback {

    public void onReady();
    public void onInitData(VirtuosoDrmInitData virtuosoDrmInitData);
    public void onError(Exception e);
}
