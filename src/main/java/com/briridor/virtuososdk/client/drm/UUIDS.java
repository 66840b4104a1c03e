package com.briridor.virtuososdk.client.drm;

import androidx.media3.common.C;

import java.util.UUID;

/**
 * The system ids of the DRM schemes the SDK recognises in manifests and licence requests.
 */
public final class UUIDS {

    public static final UUID WIDEVINE_UUID = C.WIDEVINE_UUID;

    public static final UUID PLAYREADY_UUID = C.PLAYREADY_UUID;

    public static final UUID CLEARKEY_UUID = C.CLEARKEY_UUID;

    private UUIDS() {}
}
