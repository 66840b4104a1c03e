/*
 * Runs a block against a FrameworkMediaDrm and always releases it afterwards, turning any
 * Exception from the block into a null result.
 */
package app.drm2;

import androidx.media3.exoplayer.drm.FrameworkMediaDrm;

public final class DrmSessionUtils {
    public static final Object useDrmSession(FrameworkMediaDrm drmSession, kotlin.jvm.functions.Function1 block) {
        return withDrmSession(drmSession, block);
    }

    public static final <R> R withDrmSession(FrameworkMediaDrm drmSession, kotlin.jvm.functions.Function1<? super FrameworkMediaDrm, ? extends R> block) {
        Object result = null;

        try {
            result = block.invoke(drmSession);
        } catch (Exception e) {
            e.getMessage();
            result = null;
        } finally {
            drmSession.release();
        }

        // The cast is unchecked; callers get null whenever the block failed or itself returned
        // null.
        return (R) result;
    }
}
