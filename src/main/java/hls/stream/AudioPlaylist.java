/*
 * Models an audio rendition of an HLS master playlist as a sub-manifest stream item rooted at its
 * source URL's directory. Its name, group and language are read once from the attribute map passed
 * to the constructor. getTags writes the item back out as one media tag, using a resolved URL in
 * place of its URI when there is one.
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

public final class AudioPlaylist extends StreamItem {
    public final String groupId;
    public final String language;
    public final String name;

    public AudioPlaylist(String sourceUrl, Map<String, String> attributes, boolean live, int retryLimit) {
        super(sourceUrl, StreamItemType.SubManifest, ManifestType.ManifestTypeAudio, attributes, UriUtils.INSTANCE.getBaseDirectory(sourceUrl), live, retryLimit, true);
        String nameValue = attributes.get("name");
        this.name = nameValue;
        String groupIdValue = attributes.get("group-id");
        this.groupId = groupIdValue;
        String languageValue = attributes.get("language");
        // A missing language becomes an empty string, while a missing name or group id stays null.
        this.language = languageValue == null ? "" : languageValue;
    }

    @Override
    public StreamItem copy() {
        StreamItem audioPlaylist = new AudioPlaylist(getSourceUrl(), getAttributes(), getLive(), getRetryLimit());
        // Only the force-refresh flag is carried over explicitly; everything else is rebuilt from
        // the same constructor inputs.
        audioPlaylist.setForceRefresh(getForceRefresh());
        return audioPlaylist;
    }

    @Override
    public List<String> getTags() {
        List<String> tags;
        String uri = (String) getAttributes().get("uri");
        List<String> result = null;
        if (uri != null) {
            String resolveManifestUrl = resolveManifestUrl(getSourceUrl(), getUuid());
            // A null resolution writes no tags. Otherwise, adding a uri pair holding the resolved
            // URL gives a copied map with that one key replaced, and the stored attributes stay
            // untouched.
            if (resolveManifestUrl == null || (tags = CollectionsKt.listOf(HlsTagAttributes.INSTANCE.writeMediaTag(MapsKt.plus(getAttributes(), new Pair<>("uri", resolveManifestUrl))))) == null) {
                tags = CollectionsKt.emptyList();
            }
            result = tags;
            if (result == null) {
                result = CollectionsKt.emptyList();
            }
        }
        if (result == null) {
            // With no uri attribute, the tag is written from the attributes as they stand.
            result = CollectionsKt.listOf(HlsTagAttributes.INSTANCE.writeMediaTag(getAttributes()));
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
