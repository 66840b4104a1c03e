/*
 * Holds one representation's attributes unchanged: the constructor copies its eight arguments into
 * public final fields, and each getter returns one field as stored, so the selector interface and
 * direct field reads always see the same values.
 */
package manifest;

import com.briridor.virtuososdk.client.IDASHManifestRenditionSelector;

/**
 * One video representation of a DASH adaptation set, offered to the client's rendition selector.
 * The index is the representation's position in its adaptation set.
 */
public final class VideoRendition implements IDASHManifestRenditionSelector.IDASHVideoRendition {

    public final int index;
    public final int width;
    public final int height;
    public final int bandwidth;
    public final String frameRate;
    public final String mimeType;
    public final String codecs;
    public final String label;

    /**
     * Nothing is checked here, so null strings and zero or negative numbers pass through as given;
     * the frame rate stays text and is never parsed.
     */
    public VideoRendition(int index, int width, int height, int bandwidth, String frameRate,
                          String mimeType, String codecs, String label) {
        this.index = index;
        this.width = width;
        this.height = height;
        this.bandwidth = bandwidth;
        this.frameRate = frameRate;
        this.mimeType = mimeType;
        this.codecs = codecs;
        this.label = label;
    }

    public int getIndex() {
        return index;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBandwidth() {
        return bandwidth;
    }

    public String getFrameRate() {
        return frameRate;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getCodecs() {
        return codecs;
    }

    public String getLabel() {
        return label;
    }
}
