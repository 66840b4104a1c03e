/*
 * Single-argument function that reads the "securityLevel" property string from a
 * FrameworkMediaDrm; DrmInfoHolder passes the shared INSTANCE to DrmSessionUtils.useDrmSession.
 */
package app.drm2;

import androidx.media3.exoplayer.drm.FrameworkMediaDrm;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SecurityLevelReader extends Lambda<String> implements kotlin.jvm.functions.Function1<FrameworkMediaDrm, String> {
    public static final SecurityLevelReader INSTANCE = new SecurityLevelReader();

    public SecurityLevelReader() {
        // Arity 1 matches the one FrameworkMediaDrm argument.
        super(1);
    }

    @Override
    public final String invoke(FrameworkMediaDrm it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return it.getPropertyString("securityLevel");
    }
}
