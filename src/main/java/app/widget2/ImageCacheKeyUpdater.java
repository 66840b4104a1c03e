/*
 * Glide cache-key updater for a DiskCacheStrategy option. It only checks its three arguments for
 * null and writes nothing into the digest, so the option leaves the cache key as it is.
 */
package app.widget2;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.load.Option;

import java.security.MessageDigest;

import kotlin.jvm.internal.Intrinsics;

public final class ImageCacheKeyUpdater implements Option.CacheKeyUpdater<DiskCacheStrategy> {
    @Override
    public void update(byte[] keyBytes, DiskCacheStrategy image, MessageDigest messageDigest) {
        Intrinsics.checkNotNullParameter(keyBytes, "keyBytes");
        Intrinsics.checkNotNullParameter(image, "value");
        Intrinsics.checkNotNullParameter(messageDigest, "messageDigest");
    }
}
