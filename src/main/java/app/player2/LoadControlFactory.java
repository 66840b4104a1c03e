/*
 * Turns the configured buffer durations into a DefaultLoadControl. Any Throwable the builder
 * raises is caught, and a DefaultLoadControl built with library defaults is used instead.
 */
package app.player2;

import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.LoadControl;

import app.playerconfig.PlayerConfiguration;

import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

public final class LoadControlFactory {
    public final LoadControl createLoadControl(PlayerConfiguration configuration) {
        Object result;
        Intrinsics.checkNotNullParameter(configuration, "configuration");
        StringBuilder sb = new StringBuilder();
        sb.append("setBufferDurations() min = ").append(configuration.getMinBufferTimeMillis()).append(" max = ").append(configuration.getMaxBufferTimeMillis()).append(" bufferForPlayback = ").append(configuration.getBufferForPlaybackMillis()).append(" bufferForPlaybackAfterRebuffer = ").append(configuration.getBufferForPlaybackAfterRebufferMillis()).append(' ');
        // result holds either the built LoadControl or the Throwable. setBufferDurationsMs rejects
        // inconsistent durations by throwing before build is reached, for example a max of 20000
        // ms with a min of 50000 ms.
        try {
            result = (new DefaultLoadControl.Builder().setBufferDurationsMs(configuration.getMinBufferTimeMillis(), configuration.getMaxBufferTimeMillis(), configuration.getBufferForPlaybackMillis(), configuration.getBufferForPlaybackAfterRebufferMillis()).build());
        } catch (Throwable th) {
            result = th;
        }
        if (result instanceof Throwable) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("DefaultLoadControl build error for configuration: ").append(configuration).append(" fallback will be used");
        }
        // Invalid buffer durations fall back to the default load control.
        DefaultLoadControl defaultLoadControl = new DefaultLoadControl.Builder().build();
        // Only the failure path replaces result, so a successful build is returned unchanged.
        if (result instanceof Throwable) {
            result = defaultLoadControl;
        }
        // Neither branch leaves result null, so this check passes.
        Intrinsics.checkNotNullExpressionValue(result, "getOrDefault(...)");
        return (LoadControl) result;
    }
}
