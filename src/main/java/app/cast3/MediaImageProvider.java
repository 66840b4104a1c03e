/*
 * Chooses which image of the media metadata to show for the given ImageHints. Null metadata yields
 * null, and metadata without images yields a WebImage of Uri.EMPTY.
 */
package app.cast3;

import android.net.Uri;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.common.images.WebImage;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class MediaImageProvider extends ImagePicker {
    @Override
    public WebImage onPickImage(MediaMetadata metadata, ImageHints imageHints) {
        Intrinsics.checkNotNullParameter(imageHints, "imageHints");
        if (metadata != null) {
            if (!metadata.hasImages()) {
                return new WebImage(Uri.EMPTY);
            }
            List list = metadata.getImages();
            // A single image or hint type 0 selects index 0; otherwise index 1, e.g. three images
            // with type 2 give the second.
            return (WebImage) (list.size() == 1 || imageHints.getType() == 0 ? list.get(0) : list.get(1));
        }
        return null;
    }
}
