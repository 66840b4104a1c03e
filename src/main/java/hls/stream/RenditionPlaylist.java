/*
 * Models an alternative rendition of a caller-chosen manifest type as a sub-manifest stream item
 * rooted at its source URL's directory. Its language, an empty string when absent, also serves as
 * its label. getTags writes one media tag that points at the resolved manifest URL.
 */
package hls.stream;

import com.briridor.virtuososdk.internal.impl.manifeststream.ManifestType;
import com.briridor.virtuososdk.internal.impl.manifeststream.StreamItemType;

import kotlin.Pair;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;

import java.util.List;
import java.util.Map;

import app.hls.HlsTagAttributes;
import app.hls.UriUtils;

public final class RenditionPlaylist extends StreamItem {
    public final String groupId;
    public final String language;

    public RenditionPlaylist(String sourceUrl, ManifestType manifestType, Map<String, String> attributes, boolean live, int retryLimit) {
        super(sourceUrl, StreamItemType.SubManifest, manifestType, attributes, UriUtils.INSTANCE.getBaseDirectory(sourceUrl), live, retryLimit, true);
        String languageValue = attributes.get("language");
        this.language = languageValue == null ? "" : languageValue;
        // The group id stays null when the attribute is absent.
        this.groupId = attributes.get("group-id");
    }

    @Override
    public StreamItem copy() {
        // The manifest type is passed through so the copy keeps the same kind, and the
        // force-refresh flag is copied afterwards.
        StreamItem renditionPlaylist = new RenditionPlaylist(getSourceUrl(), getManifestType(), getAttributes(), getLive(), getRetryLimit());
        renditionPlaylist.setForceRefresh(getForceRefresh());
        return renditionPlaylist;
    }

    @Override
    public String getLabel() {
        return this.language;
    }

    @Override
    public List<String> getTags() {
        List<String> tags;
        String uri = (String) getAttributes().get("uri");
        List<String> result = null;
        if (uri != null) {
            String resolveManifestUrl = resolveManifestUrl(getSourceUrl(), getUuid());
            // A resolved URL replaces the uri attribute in a copied map for the written tag; a
            // null resolution writes nothing.
            if (resolveManifestUrl == null || (tags = CollectionsKt.listOf(HlsTagAttributes.INSTANCE.writeMediaTag(MapsKt.plus(getAttributes(), new Pair<>("uri", resolveManifestUrl))))) == null) {
                tags = CollectionsKt.emptyList();
            }
            result = tags;
            if (result == null) {
                result = CollectionsKt.emptyList();
            }
        }
        if (result == null) {
            // Without a uri attribute no tag is written at all, unlike AudioPlaylist, which still
            // writes one from the plain attributes.
            result = CollectionsKt.emptyList();
        }
        return result;
    }

    public final String getGroupId() {
        return this.groupId;
    }

    public final String getLanguage() {
        return this.language;
    }
}
