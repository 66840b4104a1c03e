package fs;

import com.briridor.virtuososdk.client.IMimeTypeSettings;

import java.util.ArrayList;

/**
 * The mime-type rules that manifest parsing applies: whether a segment of the given type, in a
 * manifest of the given type, with this mime type and these codec hints, is to be downloaded.
 * Types are the ordinals of {@link IMimeTypeSettings.ManifestType} and
 * {@link IMimeTypeSettings.SegmentType}.
 */
public interface ManifestParsingContext extends IMimeTypeSettings {

    boolean isSupported(int manifestType, int segmentType, String mimeType, ArrayList<String> hints);
}
