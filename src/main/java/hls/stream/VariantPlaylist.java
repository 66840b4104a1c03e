/*
 * Models one video variant of an HLS master playlist that can be linked to another variant acting
 * as its master. Once linked, it uses that master's uuid to resolve its manifest URL and holds no
 * segments. getTags writes the stream-info tag followed by that URL.
 */
package hls.stream;

import kotlin.collections.CollectionsKt;

import java.util.List;
import java.util.Map;

import app.hls.HlsTagAttributes;
import app.hls.UriUtils;

public final class VariantPlaylist extends VideoVariantStream {
    /**
     * Stays null until linkMaster is called, and hasMaster reports exactly that.
     */
    public String masterUuid;

    public VariantPlaylist(String sourceUrl, Map<String, String> attributes, boolean live, int retryLimit) {
        super(sourceUrl, attributes, UriUtils.INSTANCE.getBaseDirectory(sourceUrl), live, retryLimit, false);
    }

    public final boolean hasMaster() {
        return this.masterUuid != null;
    }

    public final String getEffectiveUuid() {
        String uuid = this.masterUuid;
        return uuid == null ? super.getUuid() : uuid;
    }

    // Takes over the master's uuid and drops this playlist's own segments.
    public final void linkMaster(VariantPlaylist master) {
        // Reads master.getUuid(), not the master's effective uuid, so linking to a variant that is
        // itself linked uses that variant's own uuid.
        this.masterUuid = master.getUuid();
        getSegments().clear();
    }

    @Override
    public List<String> getTags() {
        List<String> tags;
        List<String> streamTags;
        // A resolved URL yields two entries, the stream-info tag built from the attributes and
        // then the URL line; a null resolution yields an empty list.
        String resolveManifestUrl = super.resolveManifestUrl(getSourceUrl(), getEffectiveUuid());
        if (resolveManifestUrl != null) {
            HlsTagAttributes hlsTools = HlsTagAttributes.INSTANCE;
            List<String> listed = CollectionsKt.listOf(
                hlsTools.writeStreamInfTag(getAttributes()),
                resolveManifestUrl);

            if (listed == null || listed.isEmpty()) {
                streamTags = CollectionsKt.emptyList();
            } else {
                streamTags = listed;
            }
            tags = (streamTags == null) ? CollectionsKt.emptyList() : streamTags;
        } else {
            tags = CollectionsKt.emptyList();
        }
        if (tags == null) {
            tags = CollectionsKt.emptyList();
        }
        return tags;
    }
}
