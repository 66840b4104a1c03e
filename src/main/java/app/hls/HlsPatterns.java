/*
 * Holds the regular expressions and pattern text used to recognise HLS playlist tags and their
 * attributes, all built once in the static initializer and exposed through static fields, getters
 * and a singleton instance. The attribute-list patterns for media, stream and I-frame stream tags
 * capture name and value pairs by position, and HlsTagAttributes walks their groups to build maps.
 * Key, map and byte-range attributes each have a small pattern that is searched anywhere in a
 * line.
 */
package app.hls;

import kotlin.text.Regex;

public final class HlsPatterns {
    public static final HlsPatterns INSTANCE;
    public static final Regex byteRangeRegex;
    public static final Regex byteRangeValueRegex;
    public static final String[] dateTimeFormats;
    public static final Regex extinfRegex;
    public static final Regex iFrameStreamInfRegex;
    public static final Regex ivRegex;
    public static final Regex keyFormatRegex;
    public static final Regex keyFormatVersionsRegex;
    public static final Regex keyIdRegex;
    public static final Regex mediaRegex;
    public static final Regex mediaSequenceRegex;
    public static final Regex mediaTimeRegex;
    public static final Regex methodRegex;
    public static final String programDateTimePrefix;
    public static final Regex streamInfRegex;
    public static final Regex targetDurationRegex;
    public static final Regex uriRegex;

    static {
        // The instance is created first because the tag patterns below are built by calling
        // tagPrefix on it.
        HlsPatterns instance = new HlsPatterns();
        INSTANCE = instance;
        // Group 1 is the duration, either -1 or a run of digits and dots that may be empty; groups
        // 2 and 3 both hold the text after the comma, so "#EXTINF:9.009,Intro" yields "9.009" and
        // "Intro".
        extinfRegex = new Regex("^#EXTINF\\s*:\\s*(-1|[0-9\\.]*)\\s*(?:,((.*)))?");
        // Each attribute is a name of non-equals characters followed by a value that is either a
        // double-quoted string, which may contain commas, or text up to the next comma; the first
        // pair is required and a fixed number of optional repeats follow, so attributes beyond
        // that count are not captured.
        mediaRegex = new Regex("^#EXT-X-MEDIA\\s*:\\s*([^=]*)[=](([\"][^\"]*[\"])|([^,]+))([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?");
        streamInfRegex = new Regex("^#EXT-X-STREAM-INF\\s*:\\s*([^=]*)[=](([\"][^\"]*[\"])|([^,]+))([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?");
        targetDurationRegex = new Regex(instance.tagPrefix("#EXT-X-TARGETDURATION") + "([0-9]*)");
        mediaSequenceRegex = new Regex(instance.tagPrefix("#EXT-X-MEDIA-SEQUENCE") + "([0-9]*)");
        // A decimal point is required, so a bare integer such as 5 does not match.
        mediaTimeRegex = new Regex(instance.tagPrefix("#EXT-X-MEDIA-TIME") + "([0-9]*\\.[0-9]*)");
        // Appending the Regex uses its string form, so this field is pattern text ending in a
        // capture of the rest of the line, not a compiled pattern.
        programDateTimePrefix = instance.tagPrefix("#EXT-X-PROGRAM-DATE-TIME") + new Regex("(.*)");
        // Only the listed methods are accepted, and the value must be followed by a comma or the
        // end of the input.
        methodRegex = new Regex("METHOD=(NONE|AES-128|SAMPLE-AES|SAMPLE-AES-CENC|SAMPLE-AES-CTR)\\s*(?:,|$)");
        uriRegex = new Regex("URI=\"(.+?)\"");
        // The captured value stops at a comma, a period or an asterisk.
        ivRegex = new Regex("IV=([^,.*]+)");
        keyIdRegex = new Regex("KEYID=([^,.*]+)");
        keyFormatRegex = new Regex("KEYFORMAT=\"(.+?)\"");
        keyFormatVersionsRegex = new Regex("KEYFORMATVERSIONS=\"(.+?)\"");
        // Finds the first colon followed by a length and an optional @offset, as in ":1000@500".
        byteRangeValueRegex = new Regex(":(\\d+(?:@\\d+)?)\\b");
        byteRangeRegex = new Regex("BYTERANGE=\"(\\d+(?:@\\d+)?)\\b\"");
        iFrameStreamInfRegex = new Regex("^#EXT-X-I-FRAME-STREAM-INF\\s*:\\s*([^=]*)[=](([\"][^\"]*[\"])|([^,]+))([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?([\\s,]*([^=]*)[=](([\"][^\"]*[\"])|([^,]+)))?");
        // Seconds, milliseconds and microseconds, each with a numeric offset, a literal Z or an
        // ISO offset such as +02:00; the quoted 'Z' forms match the letter as text rather than
        // reading it as a zone.
        dateTimeFormats = new String[]{"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSSSSSXXX"};
    }

    public final Regex getByteRangeRegex() {
        return byteRangeRegex;
    }

    public final Regex getByteRangeValueRegex() {
        return byteRangeValueRegex;
    }

    public final Regex getExtinfRegex() {
        return extinfRegex;
    }

    public final Regex getIvRegex() {
        return ivRegex;
    }

    public final Regex getKeyFormatRegex() {
        return keyFormatRegex;
    }

    public final Regex getKeyFormatVersionsRegex() {
        return keyFormatVersionsRegex;
    }

    public final Regex getKeyIdRegex() {
        return keyIdRegex;
    }

    public final Regex getMediaRegex() {
        return mediaRegex;
    }

    public final Regex getMethodRegex() {
        return methodRegex;
    }

    public final Regex getStreamInfRegex() {
        return streamInfRegex;
    }

    public final Regex getUriRegex() {
        return uriRegex;
    }

    /**
     * The tag is inserted into the pattern unescaped, with optional whitespace allowed around it
     * and around its colon.
     */
    public final String tagPrefix(String tag) {
        return "\\s*" + tag + "\\s*:\\s*";
    }
}
