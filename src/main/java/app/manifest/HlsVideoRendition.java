/*
 * Value object describing one HLS video variant for the rendition selector interface: identifier,
 * bandwidth, frame rate, resolution, codecs, and the audio, video, subtitle and closed-caption
 * strings, all set once in the constructor.
 */
package app.manifest;

import com.briridor.virtuososdk.client.IHLSManifestRenditionSelector;

public final class HlsVideoRendition implements IHLSManifestRenditionSelector.IHLSVideoRendition {

    public final String id;
    public final int bandwidth;
    public final int frameRate;
    public final String resolution;
    public final String codecs;
    public final String audio;
    public final String video;
    public final String subtitles;
    public final String closedCaptions;

    public HlsVideoRendition(
            String uuid,
            int bandwidth,
            int frameRate,
            String resolution,
            String codecs,
            String audio,
            String video,
            String subtitles,
            String closedCaptions) {

        // The uuid argument becomes id, which getId returns; nothing here checks that it is unique
        // or non-null.
        this.id = uuid;
        this.bandwidth = bandwidth;
        this.frameRate = frameRate;
        this.resolution = resolution;
        this.codecs = codecs;
        this.audio = audio;
        this.video = video;
        this.subtitles = subtitles;
        this.closedCaptions = closedCaptions;
    }

    /**
     * Unique identifier for the rendition
     * @return the String id
     */
    public final String getId() {
        return this.id;
    }
}
