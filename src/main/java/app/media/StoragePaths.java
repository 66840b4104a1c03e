package app.media;

import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;

/**
 * The extractors that a progressive load tries on a stream: every container format the media
 * library reads (MP4, fragmented MP4, WebM, TS ...), so that the stream's DRM init data is found
 * whatever its container.
 */
public final class StoragePaths implements ExtractorsFactory {

    private final ExtractorsFactory formats = new DefaultExtractorsFactory();

    @Override
    public Extractor[] createExtractors() {
        return formats.createExtractors();
    }
}
