package app.player.debug;

import android.app.ActivityManager;
import android.os.Debug;

import androidx.media3.common.Format;

import app.drm2.DrmInfoHolder;

import e2.f_2;
import e2.n_2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import player.events.BandwidthMeter;
import player.events.VideoRenderListener;

/**
  Compact variant of the debug overlay text with abbreviated labels and
  decimal-formatted memory figures. */
public final class CompactDebugInfo extends DebugInfoBase {
    @NotNull
    public final n_2 player;
    @NotNull
    public final BandwidthMeter bandwidthMeter;
    @NotNull
    public final VideoRenderListener videoRenderListener;
    @Nullable
    public final ActivityManager activityManager;
    @NotNull
    public final String drmInfoSummary;

    public CompactDebugInfo(@NotNull n_2 player, @NotNull BandwidthMeter horizonBandwidthMeter, @NotNull VideoRenderListener videoRenderListener, @Nullable ActivityManager activityManager, @NotNull DrmInfoHolder drmInfoHolder) {
        this.player = player;
        this.bandwidthMeter = horizonBandwidthMeter;
        this.videoRenderListener = videoRenderListener;
        this.activityManager = activityManager;
        // Both DRM levels are captured at construction and are not refreshed afterwards.
        this.drmInfoSummary = "WV Sec i: " + drmInfoHolder.getInitialWideVineSecurityLevel() + " c: " + drmInfoHolder.getCurrentWideVineSecurityLevel();
    }

    /**
     * Same section order as the extended overlay. Runtime and native heap share a line, DRM and
     * H.264 share a line, and the window line follows directly.
     */
    @NotNull
    public final String getDebugString() {
        n_2 exoPlayerInstance = this.player;
        String strDescribePlaybackState = describePlaybackState(exoPlayerInstance);
        StringBuilder windowBuilder = new StringBuilder("window: ").append(exoPlayerInstance.u0()).append(", position ").append(exoPlayerInstance.Q());
        String windowInfo = windowBuilder.toString();
        String strDescribeVideo = describeVideo(exoPlayerInstance);
        String strDescribeAudio = describeAudio(exoPlayerInstance);
        String strDescribeBitrate = describeBitrate();
        String strDescribeActivityMemory = describeActivityMemory();
        StringBuilder sb = new StringBuilder();
        sb.append(strDescribePlaybackState);
        sb.append('\n');
        sb.append(describeRuntimeMemory());
        sb.append(' ');
        sb.append(describeNativeHeap());
        sb.append('\n');
        sb.append(strDescribeActivityMemory);
        if (strDescribeActivityMemory.length() > 0) {
            sb.append('\n');
        }
        // This is always true because the state text starts with "playWR: ". The DRM line is
        // therefore always preceded by a blank line.
        if (strDescribePlaybackState.length() > 0) {
            sb.append('\n');
        }
        sb.append(this.drmInfoSummary);
        sb.append(' ');
        sb.append(getH264Info());
        // windowInfo always starts with "window: ", so the window line is always on its own line.
        if (windowInfo.length() > 0) {
            sb.append('\n');
        }
        sb.append(windowInfo);
        if (strDescribeBitrate.length() > 0) {
            sb.append('\n');
        }
        sb.append(strDescribeBitrate);
        if (strDescribeVideo.length() > 0) {
            sb.append("\n\n");
        }
        sb.append(strDescribeVideo);
        if (strDescribeAudio.length() > 0) {
            sb.append("\n\n");
        }
        sb.append(strDescribeAudio);
        String string = sb.toString();
        return string;
    }

    /**
     * Play state and playback state share one line here. States 1 to 4 map to idle, buffering,
     * ready and ended; any other value shows "unknown".
     */
    public final String describePlaybackState(n_2 exoPlayerInstance) {
        int playbackState = exoPlayerInstance.m();
        String str = playbackState != 1 ? playbackState != 2 ? playbackState != 3 ? playbackState != 4 ? "unknown" : "ended" : "ready" : "buffering" : "idle";
        StringBuilder sb = new StringBuilder("playWR: ");
        sb.append(exoPlayerInstance.s());
        sb.append(" playbackState: ");
        sb.append(str);
        String string = sb.toString();
        return string;
    }

    public final String describeRuntimeMemory() {
        Runtime runtime = Runtime.getRuntime();
        // Unlike the extended overlay, MiB figures go through formatDecimal. For example,
        // 268435456 bytes prints "256.00".
        return "RtmMem(U/T): " + formatDecimal(runtime.totalMemory() / 1048576.0f) + '/' + formatDecimal(runtime.maxMemory() / 1048576.0f);
    }

    public final String describeNativeHeap() {
        return "Dbg(U/T): " + formatDecimal(Debug.getNativeHeapAllocatedSize() / 1048576.0f) + '/' + formatDecimal(Debug.getNativeHeapSize() / 1048576.0f);
    }

    /**
     * Returns "" without an ActivityManager, and getDebugString then adds no line break for it.
     */
    public final String describeActivityMemory() {
        ActivityManager activityManager = this.activityManager;
        if (activityManager == null) {
            return "";
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return "Activity Memory(A/T): " + formatDecimal(memoryInfo.availMem / 1048576.0f) + " / " + formatDecimal(memoryInfo.totalMem / 1048576.0f);
    }

    /**
     * Video details take three lines, split before "Aspect" and "Codecs". Buffer counters, when
     * present, take a fourth line.
     */
    public final String describeVideo(n_2 exoPlayerInstance) {
        Format videoFormat = exoPlayerInstance.a();
        if (videoFormat == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder("Video: ");
        sb.append(" Mime: ");
        sb.append(videoFormat.A);
        sb.append(" ID: ");
        sb.append(videoFormat.p);
        sb.append(" Res: ");
        sb.append(videoFormat.F);
        sb.append('x');
        sb.append(videoFormat.G);
        sb.append("\nAspect: ");
        sb.append(videoFormat.J);
        sb.append(" Btr: ");
        sb.append(formatBitrate(videoFormat.w));
        sb.append(" FPS: ");
        sb.append(videoFormat.H);
        sb.append(" Lang: ");
        sb.append(videoFormat.r);
        sb.append("\nCodecs: ");
        sb.append(videoFormat.x);
        sb.append(" Decoder: ");
        sb.append(this.videoRenderListener.getDecoderName());
        f_2 videoCounters = exoPlayerInstance.A0();
        if (videoCounters != null) {
            videoCounters.c();
            sb.append("\n# rendered bufs: ");
            sb.append(videoCounters.e);
            sb.append("     # skipped bufs: ");
            sb.append(videoCounters.f);
            sb.append("     # dropped bufs: ");
            sb.append(videoCounters.g);
            sb.append("     # consec dropped bufs: ");
            sb.append(videoCounters.i);
        }
        String string = sb.toString();
        return string;
    }

    /**
     * Audio details take one line, and buffer counters go on a second line when present.
     */
    public final String describeAudio(n_2 exoPlayerInstance) {
        Format audioFormat = exoPlayerInstance.B0();
        if (audioFormat == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder("Audio: ");
        sb.append("    Mime: ");
        sb.append(audioFormat.A);
        sb.append("     ID: ");
        sb.append(audioFormat.p);
        sb.append(" S.rate: ");
        sb.append(audioFormat.O);
        sb.append(" # channels: ");
        sb.append(audioFormat.N);
        sb.append(" Btr: ");
        sb.append(formatBitrate(audioFormat.w));
        sb.append(" Lng: ");
        sb.append(audioFormat.r);
        sb.append(" Codecs: ");
        sb.append(audioFormat.x);
        f_2 audioCounters = exoPlayerInstance.b1();
        if (audioCounters != null) {
            audioCounters.c();
            sb.append("\nBuffers #rendered: ");
            sb.append(audioCounters.e);
            sb.append(" #skipped: ");
            sb.append(audioCounters.f);
            sb.append(" #dropped: ");
            sb.append(audioCounters.g);
            sb.append(" #consec dropped: ");
            sb.append(audioCounters.i);
        }
        String string = sb.toString();
        return string;
    }

    public final String describeBitrate() {
        long reportedBitrate = this.bandwidthMeter.getReportedBitrate();
        long actualBitrate = this.bandwidthMeter.getActualBitrate();
        StringBuilder sb = new StringBuilder();
        sb.append("Reported btr: ").append(formatBitrate(reportedBitrate));
        sb.append(", actual: ").append(formatBitrate(actualBitrate));
        String string = sb.toString();
        return string;
    }
}
