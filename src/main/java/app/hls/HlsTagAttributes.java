/*
 * Converts between HLS tag lines and attribute maps in both directions. The parse methods search a
 * line with patterns from HlsPatterns and return maps whose keys the matching write method
 * accepts: uppercase keys for key tags, lowercase keys for map, media and stream tags. The write
 * methods walk a map in its iteration order, format only recognised names, quote those that take
 * quoted strings, drop every other entry and join the rest after the tag prefix. Duration and
 * byte-range parsing return plain numbers, with fallback values when nothing matches.
 */
package app.hls;

import kotlin.Pair;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.MatchGroup;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class HlsTagAttributes {
    public static final HlsTagAttributes INSTANCE = new HlsTagAttributes();

    /**
     * Keys must be the uppercase names that parseKeyAttributes produces; any other key, lowercase
     * ones included, becomes an empty string and is dropped. For example METHOD=AES-128 followed
     * by URI=k.bin gives #EXT-X-KEY:METHOD=AES-128,URI="k.bin". An empty map gives only the
     * prefix.
     */
    public static String writeKeyTag(Map<String, String> properties) {
        Intrinsics.checkNotNullParameter(properties, "properties");
        String attribute;
        String key;
        StringBuilder sb;
        ArrayList attributes = new ArrayList(properties.size());
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            String name = entry.getKey();
            switch (name) {
                // unquoted attribute values
                case "METHOD":
                case "IV":
                case "KEYID":
                    sb = new StringBuilder();
                    key = entry.getKey().toUpperCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(key, "this as java.lang.String).toUpperCase(Locale.ROOT)");
                    sb.append(key);
                    sb.append('=');
                    sb.append(entry.getValue());
                    attribute = sb.toString();
                    break;
                // quoted-string attribute values
                case "KEYFORMATVERSIONS":
                case "URI":
                case "KEYFORMAT":
                    sb = new StringBuilder();
                    key = entry.getKey().toUpperCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(key, "this as java.lang.String).toUpperCase(Locale.ROOT)");
                    sb.append(key);
                    sb.append("=\"");
                    sb.append(entry.getValue());
                    sb.append('\"');
                    attribute = sb.toString();
                    break;
                default:
                    attribute = "";
                    break;
            }
            attributes.add(attribute);
        }
        // Unrecognised entries were stored as empty strings, so filtering them out here keeps
        // stray commas out of the joined line.
        ArrayList nonEmptyAttributes = new ArrayList();
        Iterator it = attributes.iterator();
        while (it.hasNext()) {
            Object element = it.next();
            if (((String) element).length() > 0) {
                nonEmptyAttributes.add(element);
            }
        }
        // A limit of -1 means no truncation, so the "..." marker is never inserted; the prefix is
        // written even when no attribute survives.
        return CollectionsKt.joinToString(nonEmptyAttributes, ",", "#EXT-X-KEY:", "", -1, "...", null);
    }

    /**
     * Only the lowercase keys uri and byterange, as produced by parseMapAttributes, are written,
     * and both are quoted, e.g. #EXT-X-MAP:URI="init.mp4",BYTERANGE="720@0".
     */
    public static String writeMapTag(Map<String, String> properties) {
        Intrinsics.checkNotNullParameter(properties, "properties");
        ArrayList attributes = new ArrayList(properties.size());
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            boolean isMapAttribute = true;
            if (!Intrinsics.areEqual(entry.getKey(), "uri") && !Intrinsics.areEqual(entry.getKey(), "byterange")) {
                isMapAttribute = false;
            }
            String attribute;
            if (isMapAttribute) {
                attribute = entry.getKey().toUpperCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(attribute, "this as java.lang.String).toUpperCase(Locale.ROOT)");
                attribute = attribute + "=\"" + entry.getValue() + '\"';
            } else {
                attribute = "";
            }
            attributes.add(attribute);
        }
        ArrayList nonEmptyAttributes = new ArrayList();
        Iterator it = attributes.iterator();
        while (it.hasNext()) {
            Object element = it.next();
            if (((String) element).length() > 0) {
                nonEmptyAttributes.add(element);
            }
        }
        return CollectionsKt.joinToString(nonEmptyAttributes, ",", "#EXT-X-MAP:", "", -1, "...", null);
    }

    /**
     * Keys are the lowercase names from parseMediaAttributes, uppercased on output; string
     * attributes are quoted while type, default, autoselect and forced are written bare, so
     * type=AUDIO then name=English gives #EXT-X-MEDIA:TYPE=AUDIO,NAME="English".
     */
    public static String writeMediaTag(Map<String, String> properties) {
        Intrinsics.checkNotNullParameter(properties, "properties");
        String attribute;
        String key;
        StringBuilder sb;
        ArrayList attributes = new ArrayList(properties.size());
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            String name = entry.getKey();
            switch (name) {
                // quoted-string attribute values
                case "language":
                case "characteristics":
                case "assoc-language":
                case "instream-id":
                case "uri":
                case "name":
                case "group-id":
                case "channels":
                    sb = new StringBuilder();
                    key = entry.getKey().toUpperCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(key, "this as java.lang.String).toUpperCase(Locale.ROOT)");
                    sb.append(key);
                    sb.append("=\"");
                    sb.append(entry.getValue());
                    sb.append('\"');
                    attribute = sb.toString();
                    break;
                // unquoted attribute values
                case "forced":
                case "type":
                case "autoselect":
                case "default":
                    sb = new StringBuilder();
                    key = entry.getKey().toUpperCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(key, "this as java.lang.String).toUpperCase(Locale.ROOT)");
                    sb.append(key);
                    sb.append('=');
                    sb.append(entry.getValue());
                    attribute = sb.toString();
                    break;
                default:
                    attribute = "";
                    break;
            }
            attributes.add(attribute);
        }
        ArrayList nonEmptyAttributes = new ArrayList();
        Iterator it = attributes.iterator();
        while (it.hasNext()) {
            Object element = it.next();
            if (((String) element).length() > 0) {
                nonEmptyAttributes.add(element);
            }
        }
        return CollectionsKt.joinToString(nonEmptyAttributes, ",", "#EXT-X-MEDIA:", "", -1, "...", null);
    }

    /**
     * Keys are the lowercase names from parseStreamInfAttributes; bandwidth=1280000 then
     * codecs=avc1.4d401f gives #EXT-X-STREAM-INF:BANDWIDTH=1280000,CODECS="avc1.4d401f".
     * frame-rate is written bare, matching the parser, which strips any quotes from it.
     */
    public static String writeStreamInfTag(Map<String, String> properties) {
        Intrinsics.checkNotNullParameter(properties, "properties");
        String attribute;
        String key;
        StringBuilder sb;
        ArrayList attributes = new ArrayList(properties.size());
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            String name = entry.getKey();
            switch (name) {
                // unquoted attribute values
                case "bandwidth":
                case "resolution":
                case "frame-rate":
                case "video-range":
                case "program-id":
                case "average-bandwidth":
                    sb = new StringBuilder();
                    key = entry.getKey().toUpperCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(key, "this as java.lang.String).toUpperCase(Locale.ROOT)");
                    sb.append(key);
                    sb.append('=');
                    sb.append(entry.getValue());
                    attribute = sb.toString();
                    break;
                // quoted-string attribute values
                case "codecs":
                case "name":
                case "audio":
                case "video":
                case "subtitles":
                    sb = new StringBuilder();
                    key = entry.getKey().toUpperCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(key, "this as java.lang.String).toUpperCase(Locale.ROOT)");
                    sb.append(key);
                    sb.append("=\"");
                    sb.append(entry.getValue());
                    sb.append('\"');
                    attribute = sb.toString();
                    break;
                // The comparison is case-sensitive, so any value other than exactly NONE, such as
                // a group id or "none", is quoted.
                case "closed-captions":
                    // NONE is an enumerated value and is written without quotes
                    if (Intrinsics.areEqual(entry.getValue(), "NONE")) {
                        sb = new StringBuilder();
                        key = entry.getKey().toUpperCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(key, "this as java.lang.String).toUpperCase(Locale.ROOT)");
                        sb.append(key);
                        sb.append('=');
                        sb.append(entry.getValue());
                    } else {
                        sb = new StringBuilder();
                        key = entry.getKey().toUpperCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(key, "this as java.lang.String).toUpperCase(Locale.ROOT)");
                        sb.append(key);
                        sb.append("=\"");
                        sb.append(entry.getValue());
                        sb.append('\"');
                    }
                    attribute = sb.toString();
                    break;
                default:
                    attribute = "";
                    break;
            }
            attributes.add(attribute);
        }
        ArrayList nonEmptyAttributes = new ArrayList();
        Iterator it = attributes.iterator();
        while (it.hasNext()) {
            Object element = it.next();
            if (((String) element).length() > 0) {
                nonEmptyAttributes.add(element);
            }
        }
        return CollectionsKt.joinToString(nonEmptyAttributes, ",", "#EXT-X-STREAM-INF:", "", -1, "...", null);
    }

    /**
     * Returns (offset, length) with the offset first: "#EXT-X-BYTERANGE:1000@500" gives (500,
     * 1000), ":1000" gives (0, 1000), and a line with no colon followed by digits gives (-1, -1).
     */
    public static Pair<Integer, Integer> parseByteRange(String line) {
        Pair pair;
        Intrinsics.checkNotNullParameter(line, "line");
        MatchResult result = HlsPatterns.INSTANCE.getByteRangeValueRegex().find(line, 0);
        if (result != null) {
            int length;
            if (result.getGroupValues().size() == 2) {
                List range = StringsKt.split(result.getGroupValues().get(1), new String[]{"@"}, false, 0);
                // Integer.parseInt throws NumberFormatException for a length or offset beyond int
                // range, and nothing here catches it.
                length = Integer.parseInt((String) range.get(0));
                int offset = 0;
                if (range.size() > 1) {
                    offset = Integer.parseInt((String) range.get(1));
                }
                pair = new Pair(offset, length);
            } else {
                pair = new Pair(0, 0);
            }
        } else {
            pair = new Pair(-1, -1);
        }
        return pair;
    }

    /**
     * "#EXTINF:9.009,title" gives 9.009 and "#EXTINF:-1," gives -1.0; a line the pattern does not
     * find gives 0.
     */
    public static float parseExtinfDuration(String line) {
        Intrinsics.checkNotNullParameter(line, "line");
        MatchResult result = HlsPatterns.INSTANCE.getExtinfRegex().find(line, 0);
        float duration;
        if (result == null) {
            duration = 0.0F;
        } else {
            if (result.getGroups().size() < 2) {
                return 0.0F;
            }
            float parsed;
            try {
                // An empty duration group, as in "#EXTINF:,x", or one with several dots such as
                // "1.2.3", makes parseFloat throw, and the duration falls back to 0.
                parsed = Float.parseFloat(result.getGroupValues().get(1));
            } catch (NumberFormatException e) {
                parsed = 0.0F;
            }
            duration = parsed;
        }
        return duration;
    }

    /**
     * A quoted URI is required; without one the result is empty even if METHOD or IV are present.
     * The other attributes are optional and are each found by a separate search of the whole line.
     */
    public static Map<String, String> parseKeyAttributes(String line) {
        Map<String, String> keyAttributes;
        Intrinsics.checkNotNullParameter(line, "line");
        MatchResult result = HlsPatterns.INSTANCE.getUriRegex().find(line, 0);
        if (result != null) {
            if (result.getGroups().size() == 2) {
                // LinkedHashMap keeps insertion order METHOD, URI, IV, KEYID, KEYFORMATVERSIONS,
                // KEYFORMAT, which is the order writeKeyTag will reproduce.
                keyAttributes = new LinkedHashMap();
                MatchResult matchResult = HlsPatterns.INSTANCE.getMethodRegex().find(line, 0);
                if (matchResult != null) {
                    if (matchResult.getGroups().size() == 2) {
                        keyAttributes.put("METHOD", matchResult.getGroupValues().get(1));
                    }
                }
                keyAttributes.put("URI", result.getGroupValues().get(1));
                matchResult = HlsPatterns.INSTANCE.getIvRegex().find(line, 0);
                if (matchResult != null) {
                    if (matchResult.getGroups().size() == 2) {
                        keyAttributes.put("IV", matchResult.getGroupValues().get(1));
                    }
                }
                matchResult = HlsPatterns.INSTANCE.getKeyIdRegex().find(line, 0);
                if (matchResult != null) {
                    if (matchResult.getGroups().size() == 2) {
                        keyAttributes.put("KEYID", matchResult.getGroupValues().get(1));
                    }
                }
                matchResult = HlsPatterns.INSTANCE.getKeyFormatVersionsRegex().find(line, 0);
                if (matchResult != null) {
                    if (matchResult.getGroups().size() == 2) {
                        keyAttributes.put("KEYFORMATVERSIONS", matchResult.getGroupValues().get(1));
                    }
                }
                // The KEYFORMAT pattern needs =" right after the name, so it does not match inside
                // KEYFORMATVERSIONS.
                matchResult = HlsPatterns.INSTANCE.getKeyFormatRegex().find(line, 0);
                if (matchResult != null) {
                    if (matchResult.getGroups().size() == 2) {
                        keyAttributes.put("KEYFORMAT", matchResult.getGroupValues().get(1));
                    }
                }
            } else {
                keyAttributes = new LinkedHashMap();
            }
        } else {
            keyAttributes = new LinkedHashMap();
        }
        return keyAttributes;
    }

    /**
     * Returns lowercase keys uri and byterange for writeMapTag; the byte range stays as its raw
     * "length@offset" text, and a line without a quoted URI gives an empty map.
     */
    public static Map<String, String> parseMapAttributes(String line) {
        Intrinsics.checkNotNullParameter(line, "line");
        MatchResult result = HlsPatterns.INSTANCE.getUriRegex().find(line, 0);
        Map attributes;
        if (result != null) {
            if (result.getGroups().size() == 2) {
                attributes = new LinkedHashMap();
                attributes.put("uri", result.getGroupValues().get(1));
                MatchResult byteRangeResults = HlsPatterns.INSTANCE.getByteRangeRegex().find(line, 0);
                if (byteRangeResults != null) {
                    if (byteRangeResults.getGroups().size() == 2) {
                        attributes.put("byterange", byteRangeResults.getGroupValues().get(1));
                    }
                }
            } else {
                attributes = new LinkedHashMap();
            }
        } else {
            attributes = new LinkedHashMap();
        }
        return attributes;
    }

    /**
     * Keys come back lowercase with quotes removed from string values; a line the media pattern
     * does not find gives an empty HashMap.
     */
    public static Map<String, String> parseMediaAttributes(String line) {
        Intrinsics.checkNotNullParameter(line, "line");
        MatchResult result = HlsPatterns.INSTANCE.getMediaRegex().find(line, 0);
        Map attributes = null;
        if (result != null) {
            Iterable groups = result.getGroups();
            ArrayList pairs = new ArrayList();
            int index = 0;
            // Group 0 is the whole match and optional attribute groups that did not take part are
            // null, so only groups whose lowercased text equals a known name start a pair.
            for (Object item : groups) {
                int nextIndex = index + 1;
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                }
                MatchGroup group = (MatchGroup) item;
                Pair pair = null;
                if (group != null) {
                    String name = group.getValue();
                    Locale locale = Locale.ROOT;
                    // Lowercasing with Locale.ROOT makes attribute names case-insensitive and
                    // independent of the default locale.
                    String property = name.toLowerCase(locale);
                    Intrinsics.checkNotNullExpressionValue(property, "this as java.lang.String).toLowerCase(locale)");
                    // an attribute name group is followed by its value group
                    MatchGroup valueGroup;
                    switch (property) {
                        // quoted-string values: trimmed and unquoted
                        case "language":
                        case "characteristics":
                        case "assoc-language":
                        case "instream-id":
                        case "uri":
                        case "name":
                        case "group-id":
                        case "channels":
                            // The pattern puts each name in its own group and the whole value in
                            // the very next group, so index plus one is the value, e.g.
                            // LANGUAGE="en" gives name group LANGUAGE and value group "en".
                            valueGroup = result.getGroups().get(nextIndex);
                            if (valueGroup != null) {
                                // Trimming comes first, then every double quote is removed,
                                // including any inside the value.
                                pair = new Pair(property, StringsKt.replace(StringsKt.trim((CharSequence) valueGroup.getValue()).toString(), "\"", "", false));
                            }
                            break;
                        case "forced":
                        case "type":
                        case "autoselect":
                        case "default":
                            valueGroup = result.getGroups().get(nextIndex);
                            if (valueGroup != null) {
                                // These enumerated values are kept exactly as captured, without
                                // trimming.
                                pair = new Pair(property, valueGroup.getValue());
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (pair != null) {
                    pairs.add(pair);
                }
                index = nextIndex;
            }
            // If a name appears twice, the later pair overwrites the earlier one.
            attributes = MapsKt.toMap(CollectionsKt.filterNotNull(pairs));
        }
        return attributes == null ? new HashMap() : attributes;
    }

    public static Map<String, String> parseStreamInfAttributes(String line) {
        Intrinsics.checkNotNullParameter(line, "line");
        // Same positional walk as parseMediaAttributes, over the stream pattern's groups and with
        // its own set of names.
        MatchResult result = HlsPatterns.INSTANCE.getStreamInfRegex().find(line, 0);
        Map attributes = null;
        if (result != null) {
            Iterable groups = result.getGroups();
            ArrayList pairs = new ArrayList();
            int index = 0;
            for (Object item : groups) {
                int nextIndex = index + 1;
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                }
                MatchGroup group = (MatchGroup) item;
                Pair pair = null;
                if (group != null) {
                    String name = group.getValue();
                    Locale locale = Locale.ROOT;
                    String property = name.toLowerCase(locale);
                    Intrinsics.checkNotNullExpressionValue(property, "this as java.lang.String).toLowerCase(locale)");
                    // an attribute name group is followed by its value group
                    MatchGroup valueGroup;
                    switch (property) {
                        // numeric or enumerated values: trimmed only
                        case "bandwidth":
                        case "resolution":
                        case "video-range":
                        case "program-id":
                        case "average-bandwidth":
                            valueGroup = result.getGroups().get(nextIndex);
                            if (valueGroup != null) {
                                // Trimmed only, so a quoted value here would keep its quotes.
                                pair = new Pair(property, StringsKt.trim((CharSequence) valueGroup.getValue()).toString());
                            }
                            break;
                        // values that may be quoted: trimmed and unquoted
                        case "codecs":
                        case "frame-rate":
                        case "name":
                        case "audio":
                        case "video":
                        case "subtitles":
                        case "closed-captions":
                            valueGroup = result.getGroups().get(nextIndex);
                            if (valueGroup != null) {
                                pair = new Pair(property, StringsKt.replace(StringsKt.trim((CharSequence) valueGroup.getValue()).toString(), "\"", "", false));
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (pair != null) {
                    pairs.add(pair);
                }
                index = nextIndex;
            }
            // Copied into a LinkedHashMap so the default below can be added while attribute order
            // is kept.
            attributes = new LinkedHashMap(MapsKt.toMap(CollectionsKt.filterNotNull(pairs)));
            // A missing program-id is filled with "0" and ends up last, so writeStreamInfTag will
            // emit PROGRAM-ID=0.
            if (!attributes.containsKey("program-id")) {
                kotlin.jvm.internal.TypeIntrinsics.asMutableMap(attributes).put("program-id", "0");
            }
        }
        return attributes == null ? new HashMap() : attributes;
    }
}
