package app.drm2;

import androidx.media3.exoplayer.drm.FrameworkMediaDrm;

public final class DrmSessionUtils {
    public static final Object useDrmSession(FrameworkMediaDrm drmSession, pu.l_2 block) {
        return withDrmSession(drmSession, block);
    }

    /**
     * Always releases the DRM instance, even when the block fails. Exceptions from the block
     * become a null result. Other throwables still propagate after the release.
     */
    public static final <R> R withDrmSession(FrameworkMediaDrm drmSession, pu.l_2<? super FrameworkMediaDrm, ? extends R> block) {
        Object result = null;

        try {
            result = block.a(drmSession);
        } catch (Exception e) {
            e.getMessage();
            result = null;
        } finally {
            drmSession.release();
        }

        return (R) result;
    }
}
