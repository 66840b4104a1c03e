/*
 * Describes a media segment together with the key id, key format and key format versions of its
 * encryption, passing fixed values to SegmentItem for every other field.
 */
package hls.stream;

public final class EncryptedSegment extends SegmentItem {
    public final String keyFormat;
    public final String keyFormatVersions;
    public final String keyId;

    public EncryptedSegment(int index, String segmentUrl, String keyId, String keyFormat, String keyFormatVersions) {
        super(index, segmentUrl, 0.0f, true, false, false, "", -1, -1, 0, "");
        this.keyId = keyId;
        this.keyFormat = keyFormat;
        this.keyFormatVersions = keyFormatVersions;
    }

    public final String getKeyFormat() {
        return this.keyFormat;
    }
}
