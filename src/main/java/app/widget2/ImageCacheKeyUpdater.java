package app.widget2;

import app.image.Image;

import com.bumptech.glide.load.Option;

import java.security.MessageDigest;

import kotlin.jvm.internal.Intrinsics;

public final class ImageCacheKeyUpdater implements Option.CacheKeyUpdater<Image> {
    @Override
    public void update(byte[] keyBytes, Image image, MessageDigest messageDigest) {
        // All three arguments must be non-null; a null one throws before anything else runs.
        Intrinsics.checkNotNullParameter(keyBytes, "keyBytes");
        Intrinsics.checkNotNullParameter(image, "value");
        Intrinsics.checkNotNullParameter(messageDigest, "messageDigest");
    }
}
