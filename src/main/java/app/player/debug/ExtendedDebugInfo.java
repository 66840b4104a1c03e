/*
 * Builds the long-form diagnostic string on each getDebugString call, putting most figures on
 * their own lines and indenting the video and audio details under a heading. The describe methods
 * read the player, the bandwidth meter, the ActivityManager and the Debug native heap live. The
 * DRM summary and the H.264 line are fixed when the object is built. Unlike the compact variant,
 * memory figures are printed as raw floats rather than through formatDecimal.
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
  Verbose debug overlay text: playback state, memory, DRM, bandwidth,
  video and audio details. */
public final class ExtendedDebugInfo extends DebugInfoBase {
    @NotNull
    public final ExoPlayer player;
    @NotNull
    public final BandwidthMeter bandwidthMeter;
    @NotNull
    public final VideoRenderListener videoRenderListener;
    /**
     * Null leaves out the device memory line and its line break.
     */
    @Nullable
    public final ActivityManager activityManager;
    /**
     * Filled once by the constructor, so it reflects the Widevine levels the holder reported at
     * that moment.
     */
    @NotNull
    public final String drmInfoSummary;

    public ExtendedDebugInfo(@NotNull ExoPlayer player, @NotNull BandwidthMeter horizonBandwidthMeter, @NotNull VideoRenderListener videoRenderListener, @Nullable ActivityManager activityManager, @NotNull DrmInfoHolder drmInfoHolder) {
        this.player = player;
        this.bandwidthMeter = horizonBandwidthMeter;
        this.videoRenderListener = videoRenderListener;
        this.activityManager = activityManager;
        this.drmInfoSummary = "widevine security init: " + drmInfoHolder.getInitialWideVineSecurityLevel() + " current: " + drmInfoHolder.getCurrentWideVineSecurityLevel();
    }

    @NotNull
    public final String getDebugString() {
        // Resulting order: playWhenReady and state on two lines, runtime memory, native heap,
        // device memory, a blank line, the DRM summary, the H.264 line, window and position,
        // bitrate, then the video and audio blocks after blank lines.
        ExoPlayer exoPlayerInstance = this.player;
        String playbackStateText = describePlaybackState(exoPlayerInstance);
        StringBuilder windowBuilder = new StringBuilder().append("window: ").append(exoPlayerInstance.getCurrentMediaItemIndex()).append(", position ").append(exoPlayerInstance.getCurrentPosition());
        String windowInfo = windowBuilder.toString();
        String videoText = describeVideo(exoPlayerInstance);
        String audioText = describeAudio(exoPlayerInstance);
        String bitrateText = describeBitrate();
        String activityMemoryText = describeActivityMemory();
        StringBuilder sb = new StringBuilder();
        sb.append(playbackStateText);
        sb.append('\n');
        sb.append(describeRuntimeMemory());
        sb.append('\n');
        sb.append(describeNativeHeap());
        sb.append('\n');
        sb.append(activityMemoryText);
        if (activityMemoryText.length() > 0) {
            sb.append('\n');
        }
        // playbackStateText always starts with "playWhenReady: ", so a blank line always separates
        // the memory figures from the DRM summary.
        if (playbackStateText.length() > 0) {
            sb.append('\n');
        }
        sb.append(this.drmInfoSummary);
        // Both of these tests check windowInfo, which always starts with "window: ", so they
        // always pass and the DRM summary, H.264 line and window line each get their own line.
        if (windowInfo.length() > 0) {
            sb.append('\n');
        }
        sb.append(getH264Info());
        if (windowInfo.length() > 0) {
            sb.append('\n');
        }
        sb.append(windowInfo);
        if (bitrateText.length() > 0) {
            sb.append('\n');
        }
        sb.append(bitrateText);
        // Empty video or audio text means the player reports no format of that kind, so the block
        // and its blank line are dropped.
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

    public final String describeActivityMemory() {
        ActivityManager activityManager = this.activityManager;
        if (activityManager == null) {
            return "";
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Figures are bytes divided by 1048576 as plain floats, so 4294967296 total bytes prints
        // as 4096.0 with no rounding to two places.
        return "Activity Memory(A/T): " + (memoryInfo.availMem / 1048576.0f) + " / " + (memoryInfo.totalMem / 1048576.0f);
    }

    public final String describeAudio(ExoPlayer exoPlayerInstance) {
        Format audioFormat = exoPlayerInstance.getAudioFormat();
        if (audioFormat == null) {
            return "";
        }
        // Each field goes on its own line, indented by four spaces under the Audio heading.
        StringBuilder sb = new StringBuilder("Audio");
        sb.append("\n    Mime: ");
        sb.append(audioFormat.sampleMimeType);
        sb.append("\n    ID: ");
        sb.append(audioFormat.id);
        sb.append("\n    Sample rate: ");
        sb.append(audioFormat.sampleRate);
        sb.append("\n    # channels: ");
        sb.append(audioFormat.channelCount);
        sb.append("\n    Bitrate: ");
        // formatBitrate gives, for example, 128000 as 125.00 kbit/s, since it is at least 1024 but
        // below 1048576.
        sb.append(formatBitrate(audioFormat.bitrate));
        sb.append("\n    Language: ");
        sb.append(audioFormat.language);
        sb.append("\n    Codecs: ");
        sb.append(audioFormat.codecs);
        DecoderCounters audioCounters = exoPlayerInstance.getAudioDecoderCounters();
        if (audioCounters != null) {
            // Refreshes the counters so values written on the playback thread are visible before
            // they are read.
            audioCounters.ensureUpdated();
            sb.append("\n    # rendered buffers: ");
            sb.append(audioCounters.renderedOutputBufferCount);
            sb.append("\n    # skipped buffers: ");
            sb.append(audioCounters.skippedOutputBufferCount);
            sb.append("\n    # dropped buffers: ");
            sb.append(audioCounters.droppedBufferCount);
            sb.append("\n    # consec dropped buffers: ");
            sb.append(audioCounters.maxConsecutiveDroppedBufferCount);
        }
        return sb.toString();
    }

    public final String describeBitrate() {
        long reportedBitrate = this.bandwidthMeter.getReportedBitrate();
        long actualBitrate = this.bandwidthMeter.getActualBitrate();
        StringBuilder sb = new StringBuilder();
        // Each bitrate runs through formatBitrate, so values under 1024 stay whole bit/s and
        // larger ones get two decimals.
        sb.append("Reported bitrate: ").append(formatBitrate(reportedBitrate));
        sb.append(", actual: ").append(formatBitrate(actualBitrate));
        return sb.toString();
    }

    public final String describeNativeHeap() {
        // Native heap allocated bytes versus total native heap size, both converted to MiB as raw
        // floats.
        return "Debug Memory(U/T): " + (Debug.getNativeHeapAllocatedSize() / 1048576.0f) + " / " + (Debug.getNativeHeapSize() / 1048576.0f);
    }

    public final String describeRuntimeMemory() {
        // With 50331648 used bytes and a 268435456-byte limit, the line ends "48.0 / 256.0".
        Runtime runtime = Runtime.getRuntime();
        // Prints used heap (totalMemory() - freeMemory()) followed by maxMemory(), both in MiB.
        return "Runtime Memory (U/T): " + ((runtime.totalMemory() - runtime.freeMemory()) / 1048576.0f) + " / " + (runtime.maxMemory() / 1048576.0f);
    }

    public final String describeVideo(ExoPlayer exoPlayerInstance) {
        Format videoFormat = exoPlayerInstance.getVideoFormat();
        if (videoFormat == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder("Video");
        sb.append("\n    Mime: ");
        sb.append(videoFormat.sampleMimeType);
        sb.append("\n    ID: ");
        sb.append(videoFormat.id);
        sb.append("\n    Resolution: ");
        sb.append(videoFormat.width);
        sb.append('x');
        sb.append(videoFormat.height);
        sb.append("\n    Aspect: ");
        sb.append(videoFormat.pixelWidthHeightRatio);
        sb.append("\n    Bitrate: ");
        sb.append(formatBitrate(videoFormat.bitrate));
        sb.append("\n    Framerate: ");
        sb.append(videoFormat.frameRate);
        sb.append("\n    Language: ");
        sb.append(videoFormat.language);
        sb.append("\n    Codecs: ");
        sb.append(videoFormat.codecs);
        sb.append("\n    Decoder: ");
        // The decoder name comes from the VideoRenderListener rather than from the Format.
        sb.append(this.videoRenderListener.getDecoderName());
        DecoderCounters videoCounters = exoPlayerInstance.getVideoDecoderCounters();
        if (videoCounters != null) {
            videoCounters.ensureUpdated();
            sb.append("\n    # rendered buffers: ");
            sb.append(videoCounters.renderedOutputBufferCount);
            sb.append("\n    # skipped buffers: ");
            sb.append(videoCounters.skippedOutputBufferCount);
            sb.append("\n    # dropped buffers: ");
            sb.append(videoCounters.droppedBufferCount);
            sb.append("\n    # consec dropped buffers: ");
            sb.append(videoCounters.maxConsecutiveDroppedBufferCount);
        }
        return sb.toString();
    }

    public final String describePlaybackState(ExoPlayer exoPlayerInstance) {
        int playbackState = exoPlayerInstance.getPlaybackState();
        // Player.STATE_IDLE, BUFFERING, READY and ENDED get names; any other value becomes
        // "unknown".
        String stateName = playbackState != Player.STATE_IDLE ? playbackState != Player.STATE_BUFFERING ? playbackState != Player.STATE_READY ? playbackState != Player.STATE_ENDED ? "unknown" : "ended" : "ready" : "buffering" : "idle";
        StringBuilder sb = new StringBuilder("playWhenReady: ");
        sb.append(exoPlayerInstance.getPlayWhenReady());
        sb.append("\nplaybackState: ");
        sb.append(stateName);
        return sb.toString();
    }
}
