/*
 * Wraps a DefaultBandwidthMeter, forwarding bitrate estimates, event listeners and transfer
 * callbacks to it, while keeping its own running count of transferred bytes. Because
 * getTransferListener returns this object, data sources report transfers here first. Each callback
 * is then passed on, so the inner meter still measures bandwidth. The count drives
 * getTimeToFirstByteEstimateUs, which never reports less than a floor: minBufferUs before
 * bufferThresholdBytes have been transferred, and maxBufferUs afterwards.
 */
package app.player2;

import android.content.Context;
import android.os.Handler;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.upstream.BandwidthMeter;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;

import kotlin.jvm.internal.Intrinsics;

public final class BufferedBandwidthMeter implements BandwidthMeter, TransferListener {
    /**
     * Cumulative over the meter's lifetime; nothing in this class resets it. It is volatile so
     * that the estimate, which reads it without the lock, sees the latest total.
     */
    public volatile long bytesTransferred;
    public final long bufferThresholdBytes;
    public final long maxBufferUs;
    public final long minBufferUs;
    public final DefaultBandwidthMeter bandwidthMeter;

    /**
     * Mind the parameter order: maxBufferUs comes before the byte threshold and minBufferUs comes
     * last, so positional callers must not swap them.
     */
    public BufferedBandwidthMeter(Context context, long maxBufferUs, long bufferThresholdBytes, long minBufferUs) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.maxBufferUs = maxBufferUs;
        this.bufferThresholdBytes = bufferThresholdBytes;
        this.minBufferUs = minBufferUs;
        DefaultBandwidthMeter buildDefaultBandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
        Intrinsics.checkNotNullExpressionValue(buildDefaultBandwidthMeter, "build(...)");
        this.bandwidthMeter = buildDefaultBandwidthMeter;
    }

    @Override
    public long getBitrateEstimate() {
        return this.bandwidthMeter.getBitrateEstimate();
    }

    // Until the threshold of transferred bytes is reached the lower floor applies.
    @Override
    public long getTimeToFirstByteEstimateUs() {
        // Example with minBufferUs 100000, maxBufferUs 500000, a threshold of 1000000 bytes and an
        // inner estimate of 200000 us. At 400000 bytes the result is max(200000, 100000) = 200000.
        // Once 1000000 bytes have arrived it is max(200000, 500000) = 500000.
        return Math.max(this.bandwidthMeter.getTimeToFirstByteEstimateUs(), this.bytesTransferred < this.bufferThresholdBytes ? this.minBufferUs : this.maxBufferUs);
    }

    @Override
    public TransferListener getTransferListener() {
        return this;
    }

    @Override
    public void removeEventListener(BandwidthMeter.EventListener eventListener) {
        Intrinsics.checkNotNullParameter(eventListener, "eventListener");
        this.bandwidthMeter.removeEventListener(eventListener);
    }

    @Override
    public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(dataSpec, "dataSpec");
        this.bandwidthMeter.onTransferInitializing(source, dataSpec, isNetwork);
    }

    @Override
    public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(dataSpec, "dataSpec");
        this.bandwidthMeter.onTransferStart(source, dataSpec, isNetwork);
    }

    @Override
    public void addEventListener(Handler eventHandler, BandwidthMeter.EventListener eventListener) {
        Intrinsics.checkNotNullParameter(eventHandler, "eventHandler");
        Intrinsics.checkNotNullParameter(eventListener, "eventListener");
        this.bandwidthMeter.addEventListener(eventHandler, eventListener);
    }

    @Override
    public void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(dataSpec, "dataSpec");
        // The lock makes the read-modify-write of += atomic across concurrent transfers, which
        // volatile alone does not.
        synchronized (this) {
            this.bytesTransferred += bytesTransferred;
        }
        this.bandwidthMeter.onBytesTransferred(source, dataSpec, isNetwork, bytesTransferred);
    }

    @Override
    public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(dataSpec, "dataSpec");
        this.bandwidthMeter.onTransferEnd(source, dataSpec, isNetwork);
    }
}
