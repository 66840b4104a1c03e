/*
 * Only Caf requests are supported: toCastMedia builds the MediaInfo from their content id, stream
 * type value and custom data, and any other request, null included, ends in
 * IllegalArgumentException.
 */
package mapper;

import app.cast2.MediaRequest;

import com.google.android.gms.cast.MediaInfo;

/**
 * Builds the Cast load request media from the cast layer's media request.
 */
public final class MediaMapper {

    private MediaMapper() {
    }

    public static MediaInfo toCastMedia(MediaRequest request) {
        if (request instanceof MediaRequest.Caf) {
            MediaRequest.Caf caf = (MediaRequest.Caf) request;
            return new MediaInfo.Builder(caf.getContentId())
                    .setStreamType(caf.getStreamType().getValue())
                    .setCustomData(caf.getCustomData())
                    .build();
        }
        throw new IllegalArgumentException("Unsupported media request: " + request);
    }
}
