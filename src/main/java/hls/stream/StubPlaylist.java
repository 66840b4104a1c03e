/*
 * Acts as a placeholder variant stream built with an empty attribute map and its source URL as
 * base. It writes no tags and reports its parent's uuid as its own.
 */
package hls.stream;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;

import java.util.List;

public final class StubPlaylist extends VideoVariantStream {
    public final String parent;
    public final String parentUuid;
    public final List<String> urls = CollectionsKt.emptyList();

    public StubPlaylist(String sourceUrl, String parentUuid, boolean live, int retryLimit) {
        super(sourceUrl, MapsKt.emptyMap(), sourceUrl, live, retryLimit, false);
        this.parent = parentUuid;
        this.parentUuid = parentUuid;
    }

    @Override
    public long readBitrate() {
        // This is the largest long value, so it is never below any real bitrate in a comparison.
        return Long.MAX_VALUE;
    }

    @Override
    public String readCodecs() {
        return "";
    }

    @Override
    public List<String> getTags() {
        return this.urls;
    }

    @Override
    public String getUuid() {
        return this.parentUuid;
    }
}
