/*
 * Declares a receiver for HLS playlist data. It answers whether a tag is allowed or present, looks
 * up boolean attributes with a default, and accepts the base URL, playlists, codecs and cue
 * package. Only writeTags and parsePlaylistTags declare IOException.
 */
package app.manifest;

import com.briridor.virtuososdk.manifestparsing.HLSParseException;

import dai.cue.DaiPackage;
import hls.stream.StreamItem;

import java.io.IOException;
import java.util.List;

public interface HlsPlaylistSink {

    boolean isTagAllowed(String tag);

    boolean getBooleanAttribute(String tag, boolean defaultValue);

    void setBaseUrl(String url);

    void setPlaylists(List<? extends StreamItem> playlists);

    void setCodecs(List<String> codecs);

    void writeTags(List<String> tags) throws IOException;

    List<String> getTags();

    boolean hasTag(String tag);

    void setManifest(DaiPackage cueMessage);

    void parsePlaylistTags(StreamItem playlist, List<String> tags) throws IOException, HLSParseException;
}
