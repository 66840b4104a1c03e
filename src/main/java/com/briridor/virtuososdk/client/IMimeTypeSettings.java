/*
 * Holds two enums naming manifest formats and segment kinds; two segment kinds are marked
 * deprecated.
 */
package com.briridor.virtuososdk.client;

/**
 * Constants for manifest and segment types.
 */
public interface IMimeTypeSettings {

    public static enum ManifestType {
        HLS,
        DASH,
        ALL
    }

    public static enum SegmentType {
        VIDEO,
        AUDIO,
        @Deprecated
        SUBTITLES,
        @Deprecated
        CC,
        INIT,
        LICENSE,
        IFRAME,
        ANCILLARY,
        TEXT
    }
}
