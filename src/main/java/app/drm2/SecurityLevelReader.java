package app.drm2;

import androidx.media3.exoplayer.drm.FrameworkMediaDrm;

import qu.k_2;
import qu.l_2;

public final class SecurityLevelReader extends l_2<String> implements pu.l_2<FrameworkMediaDrm, String> {
    public static final SecurityLevelReader INSTANCE = new SecurityLevelReader();

    public SecurityLevelReader() {
        // Arity 1: this is a one-argument function.
        super(1);
    }

    @Override
    public final String a(FrameworkMediaDrm it) {
        k_2.f(it, "it");
        // Reads the MediaDrm securityLevel property. If this throws, the session helper turns it
        // into a null result.
        return it.getPropertyString("securityLevel");
    }
}
