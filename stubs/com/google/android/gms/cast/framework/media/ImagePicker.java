/*
 * Stand-in for the Cast framework's ImagePicker (play-services-cast-framework; not the vendor's
 * code; written for this project): picks the image of the media that the framework's UI shows;
 * by default the first one.
 */
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

public class ImagePicker {
    public WebImage onPickImage(MediaMetadata metadata, ImageHints imageHints) {
        return metadata != null && metadata.hasImages() ? metadata.getImages().get(0) : null;
    }
}
