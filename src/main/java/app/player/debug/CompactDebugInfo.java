/*
 * Builds a multi-line diagnostic string from live player, bandwidth, memory and DRM readings each
 * time getDebugString is called. It uses short labels and the base class helpers for two-decimal
 * numbers and bitrate units. getDebugString calls the describe methods and then joins their texts,
 * adding separators only in front of parts that can be non-empty. Nothing is cached between calls
 * except the DRM summary and the H.264 line, which are fixed at construction.
 */
package app.player.debug;

import android.app.ActivityManager;
import android.os.Debug;

import androidx.media3.common.Format;
import androidx.media3.common.Player;

import app.drm2.DrmInfoHolder;

import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.ExoPlayer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import player.events.BandwidthMeter;
import player.events.VideoRenderListener;

/**
  Compact variant of the debug overlay text with abbreviated labels and
  decimal-formatted memory figures. */
public final class CompactDebugInfo extends DebugInfoBase {
    @NotNull
    public final ExoPlayer player;
    @NotNull
    public final BandwidthMeter bandwidthMeter;
    @NotNull
    public final VideoRenderListener videoRenderListener;
    /**
     * May be null; then the activity-memory line and its line break are left out.
     */
    @Nullable
    public final ActivityManager activityManager;
    /**
     * Built once in the constructor from the holder's initial and current Widevine levels, so
     * later changes to the current level do not show here.
     */
    @NotNull
    public final String drmInfoSummary;

    public CompactDebugInfo(@NotNull ExoPlayer player, @NotNull BandwidthMeter horizonBandwidthMeter, @NotNull VideoRenderListener videoRenderListener, @Nullable ActivityManager activityManager, @NotNull DrmInfoHolder drmInfoHolder) {
        this.player = player;
        this.bandwidthMeter = horizonBandwidthMeter;
        this.videoRenderListener = videoRenderListener;
        this.activityManager = activityManager;
        this.drmInfoSummary = "WV Sec i: " + drmInfoHolder.getInitialWideVineSecurityLevel() + " c: " + drmInfoHolder.getCurrentWideVineSecurityLevel();
    }

    @NotNull
    public final String getDebugString() {
        // Order of output: state line, runtime and native heap on one line, device memory, a blank
        // line, DRM plus H.264 on one line, window, bitrate, then the video and audio blocks, each
        // preceded by a blank line.
        ExoPlayer exoPlayerInstance = this.player;
        String playbackStateText = describePlaybackState(exoPlayerInstance);
        StringBuilder windowBuilder = new StringBuilder("window: ").append(exoPlayerInstance.getCurrentMediaItemIndex()).append(", position ").append(exoPlayerInstance.getCurrentPosition());
        String windowInfo = windowBuilder.toString();
        String videoText = describeVideo(exoPlayerInstance);
        String audioText = describeAudio(exoPlayerInstance);
        String bitrateText = describeBitrate();
        String activityMemoryText = describeActivityMemory();
        StringBuilder sb = new StringBuilder();
        sb.append(playbackStateText);
        sb.append('\n');
        sb.append(describeRuntimeMemory());
        sb.append(' ');
        sb.append(describeNativeHeap());
        sb.append('\n');
        sb.append(activityMemoryText);
        // The activity memory text is empty only when activityManager is null, so the newline is
        // skipped along with it.
        if (activityMemoryText.length() > 0) {
            sb.append('\n');
        }
        // playbackStateText always starts with "playWR: ", so this test always passes and, with
        // the newline above, leaves a blank line before the DRM summary.
        if (playbackStateText.length() > 0) {
            sb.append('\n');
        }
        sb.append(this.drmInfoSummary);
        sb.append(' ');
        sb.append(getH264Info());
        // windowInfo always starts with "window: ", so it always goes on its own line; the bitrate
        // test below likewise always passes.
        if (windowInfo.length() > 0) {
            sb.append('\n');
        }
        sb.append(windowInfo);
        if (bitrateText.length() > 0) {
            sb.append('\n');
        }
        sb.append(bitrateText);
        // The video and audio texts are empty when the player has no format of that kind, so a
        // missing block leaves no stray blank line.
        if (videoText.length() > 0) {
            sb.append("\n\n");
        }
        sb.append(videoText);
        if (audioText.length() > 0) {
            sb.append("\n\n");
        }
        sb.append(audioText);
        return sb.toString();
    }

    public final String describePlaybackState(ExoPlayer exoPlayerInstance) {
        int playbackState = exoPlayerInstance.getPlaybackState();
        // Maps Player.STATE_IDLE, BUFFERING, READY and ENDED to names; any other code prints
        // "unknown".
        String stateName = playbackState != Player.STATE_IDLE ? playbackState != Player.STATE_BUFFERING ? playbackState != Player.STATE_READY ? playbackState != Player.STATE_ENDED ? "unknown" : "ended" : "ready" : "buffering" : "idle";
        StringBuilder sb = new StringBuilder("playWR: ");
        sb.append(exoPlayerInstance.getPlayWhenReady());
        sb.append(" playbackState: ");
        sb.append(stateName);
        return sb.toString();
    }

    public final String describeRuntimeMemory() {
        Runtime runtime = Runtime.getRuntime();
        // Used heap is totalMemory minus freeMemory, shown against maxMemory, both divided by
        // 1048576 to get MiB; for example 134217728 used bytes prints 128.00 through
        // formatDecimal.
        return "RtmMem(U/T): " + formatDecimal((runtime.totalMemory() - runtime.freeMemory()) / 1048576.0f) + '/' + formatDecimal(runtime.maxMemory() / 1048576.0f);
    }

    public final String describeNativeHeap() {
        // Native heap allocated versus native heap size in MiB, with two decimals from
        // formatDecimal.
        return "Dbg(U/T): " + formatDecimal(Debug.getNativeHeapAllocatedSize() / 1048576.0f) + '/' + formatDecimal(Debug.getNativeHeapSize() / 1048576.0f);
    }

    public final String describeActivityMemory() {
        ActivityManager activityManager = this.activityManager;
        if (activityManager == null) {
            return "";
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the fresh MemoryInfo; available and total device memory are then
        // printed in MiB.
        activityManager.getMemoryInfo(memoryInfo);
        return "Activity Memory(A/T): " + formatDecimal(memoryInfo.availMem / 1048576.0f) + " / " + formatDecimal(memoryInfo.totalMem / 1048576.0f);
    }

    public final String describeVideo(ExoPlayer exoPlayerInstance) {
        Format videoFormat = exoPlayerInstance.getVideoFormat();
        if (videoFormat == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder("Video: ");
        sb.append(" Mime: ");
        sb.append(videoFormat.sampleMimeType);
        sb.append(" ID: ");
        sb.append(videoFormat.id);
        sb.append(" Res: ");
        sb.append(videoFormat.width);
        sb.append('x');
        sb.append(videoFormat.height);
        sb.append("\nAspect: ");
        sb.append(videoFormat.pixelWidthHeightRatio);
        sb.append(" Btr: ");
        // formatBitrate picks the unit: for example 2500000 is at least 1048576, so it prints
        // 2500000 / 1048576 as 2.38 mbit/s.
        sb.append(formatBitrate(videoFormat.bitrate));
        sb.append(" FPS: ");
        sb.append(videoFormat.frameRate);
        sb.append(" Lang: ");
        sb.append(videoFormat.language);
        sb.append("\nCodecs: ");
        sb.append(videoFormat.codecs);
        sb.append(" Decoder: ");
        sb.append(this.videoRenderListener.getDecoderName());
        DecoderCounters videoCounters = exoPlayerInstance.getVideoDecoderCounters();
        if (videoCounters != null) {
            // ensureUpdated is called before the counters are read, so values written on the
            // playback thread are visible on this thread.
            videoCounters.ensureUpdated();
            sb.append("\n# rendered bufs: ");
            sb.append(videoCounters.renderedOutputBufferCount);
            sb.append("     # skipped bufs: ");
            sb.append(videoCounters.skippedOutputBufferCount);
            sb.append("     # dropped bufs: ");
            sb.append(videoCounters.droppedBufferCount);
            sb.append("     # consec dropped bufs: ");
            sb.append(videoCounters.maxConsecutiveDroppedBufferCount);
        }
        return sb.toString();
    }

    public final String describeAudio(ExoPlayer exoPlayerInstance) {
        Format audioFormat = exoPlayerInstance.getAudioFormat();
        if (audioFormat == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder("Audio: ");
        sb.append("    Mime: ");
        sb.append(audioFormat.sampleMimeType);
        sb.append("     ID: ");
        sb.append(audioFormat.id);
        sb.append(" S.rate: ");
        sb.append(audioFormat.sampleRate);
        sb.append(" # channels: ");
        sb.append(audioFormat.channelCount);
        sb.append(" Btr: ");
        sb.append(formatBitrate(audioFormat.bitrate));
        sb.append(" Lng: ");
        sb.append(audioFormat.language);
        sb.append(" Codecs: ");
        sb.append(audioFormat.codecs);
        // The audio counters use the same fields as the video ones with shorter labels; a null
        // counter object leaves just the format line.
        DecoderCounters audioCounters = exoPlayerInstance.getAudioDecoderCounters();
        if (audioCounters != null) {
            audioCounters.ensureUpdated();
            sb.append("\nBuffers #rendered: ");
            sb.append(audioCounters.renderedOutputBufferCount);
            sb.append(" #skipped: ");
            sb.append(audioCounters.skippedOutputBufferCount);
            sb.append(" #dropped: ");
            sb.append(audioCounters.droppedBufferCount);
            sb.append(" #consec dropped: ");
            sb.append(audioCounters.maxConsecutiveDroppedBufferCount);
        }
        return sb.toString();
    }

    public final String describeBitrate() {
        // The reported and actual bitrates come from the bandwidth meter, and each goes through
        // formatBitrate, so 800 prints as "800 bit/s" and 2048 as "2.00 kbit/s".
        long reportedBitrate = this.bandwidthMeter.getReportedBitrate();
        long actualBitrate = this.bandwidthMeter.getActualBitrate();
        StringBuilder sb = new StringBuilder();
        sb.append("Reported btr: ").append(formatBitrate(reportedBitrate));
        sb.append(", actual: ").append(formatBitrate(actualBitrate));
        return sb.toString();
    }
}
