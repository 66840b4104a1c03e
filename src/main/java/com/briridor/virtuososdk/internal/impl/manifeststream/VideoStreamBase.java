/*
 * Supplies the common base for a variant stream. The constructor registers it with StreamItem as a
 * SubManifest of type ManifestTypeBitrate. Bitrate, codecs and extra info are each read at most
 * once, on first access, through Kotlin lazy holders that call the subclass's abstract read
 * methods. Position is a plain mutable field that callers set and read.
 */
package com.briridor.virtuososdk.internal.impl.manifeststream;

import kotlin.Lazy;
import kotlin.LazyKt;

import hls.stream.StreamItem;

import java.util.Map;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public abstract class VideoStreamBase extends StreamItem {

    public int position;

    /**
     * Lazy keeps the abstract readers out of the constructor, so when the getters are used after
     * construction, a subclass's own fields are already set before readBitrate(), readCodecs() or
     * readExtraInfo() first runs.
     */
    public final Lazy bitrate;
    public final Lazy codecs;
    public final Lazy extraInfo;

    public VideoStreamBase(String sourceUrl, Map<String, String> attributes, String basePath, boolean isSegmented, int keyFrameScanLimit, boolean detectFmp4) {
        super(sourceUrl, StreamItemType.SubManifest,
                ManifestType.ManifestTypeBitrate, attributes, basePath, isSegmented, keyFrameScanLimit, detectFmp4);

        bitrate = LazyKt.lazy(new BitrateSupplier());
        codecs = LazyKt.lazy(new CodecsSupplier());
        extraInfo = LazyKt.lazy(new ExtraInfoSupplier());
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    public final int getPosition() {
        return position;
    }

    public final long getBitrate() {
        // The lazy holder stores a boxed Long, so the value goes through Number to come back as a
        // primitive long.
        return ((Number) bitrate.getValue()).longValue();
    }

    public final String getCodecs() {
        return (String) codecs.getValue();
    }

    public final String getExtraInfo() {
        return (String) extraInfo.getValue();
    }

    public abstract long readBitrate();

    public abstract String readCodecs();

    public abstract String readExtraInfo();

    @Override
    public String toString() {
        // An empty codec string gives "no codecs" with no leading space, so bitrate 800000 with
        // codecs "" reads " bitrate: 800000no codecs".
        String codecsText = getCodecs().length() > 0 ? " Codecs: " + getCodecs() : "no codecs";
        // The requested part is added only for a positive duration.
        String requestedText = getDurationMs() > 0 ? " Requested: " + getDurationMs() + " " : "";
        return "" + this.getClass().getSimpleName() + " bitrate: " + getBitrate()+ codecsText +" sourceUrl: " + getSourceUrl() + requestedText;
    }

    private final class BitrateSupplier extends Lambda<Long> implements Function0<Long> {
        BitrateSupplier() {
            // Arity 0 tells the Kotlin Lambda base that these suppliers take no arguments.
            super(0);
        }

        @Override
        public final Long invoke() {
            return VideoStreamBase.this.readBitrate();
        }
    }

    private final class CodecsSupplier extends Lambda<String> implements Function0<String> {
        CodecsSupplier() {
            super(0);
        }

        @Override
        public final String invoke() {
            return VideoStreamBase.this.readCodecs();
        }
    }

    private final class ExtraInfoSupplier extends Lambda<String> implements Function0<String> {
        ExtraInfoSupplier() {
            super(0);
        }

        @Override
        public final String invoke() {
            return VideoStreamBase.this.readExtraInfo();
        }
    }
}
