/*
 * Enumerates the manifest kinds a stream item can carry; all() builds a fresh array of all seven
 * constants, in declaration order, on each call.
 */
package com.briridor.virtuososdk.internal.impl.manifeststream;

public enum ManifestType {
    ManifestTypeMaster,
    ManifestTypeBitrate,
    ManifestTypeAudio,
    ManifestTypeSubtitles,
    ManifestTypeCC,
    HlsManifestTypeIframe,

    ManifestTypeApplication;

    public static final ManifestType[] all(){
        return new ManifestType[]{ManifestTypeMaster, ManifestTypeBitrate, ManifestTypeAudio,
                ManifestTypeSubtitles, ManifestTypeCC, HlsManifestTypeIframe, ManifestTypeApplication};
    }

}
