/*
 * Stand-in for the Cast framework's ImageHints (play-services-cast-framework; not the vendor's
 * code; written for this project): where an image is to be shown (type) and its size.
 */
package com.google.android.gms.cast.framework.media;

public class ImageHints {
    private final int type;
    private final int widthInPixels;
    private final int heightInPixels;

    public ImageHints(int type, int widthInPixels, int heightInPixels) {
        this.type = type;
        this.widthInPixels = widthInPixels;
        this.heightInPixels = heightInPixels;
    }

    public int getType() {
        return type;
    }
}
