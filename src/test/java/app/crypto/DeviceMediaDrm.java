package app.crypto;

import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test stand-in for the device's DRM module behind android.media.MediaDrm (Robolectric has none; not the platform's
 * code): the native calls of MediaDrm, as a device with Widevine answers them. The platform's Java side of MediaDrm
 * runs as it is. Widevine only (plugin "version" 18.0.0), at security level L1 (the "securityLevel" property, which
 * setPropertyString can set to L3), with secure decoding of video at L1; sessions; key requests; a key response to an
 * offline request is kept on the device under the key-set id that it returns, and restoreKeys finds it. A response is
 * opaque here, so no key status is known. Set for every test in robolectric.properties.
 */
@Implements(MediaDrm.class)
public class DeviceMediaDrm {
    private static final UUID WIDEVINE = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
    /** key-set id -> key response, the offline licences that the device keeps. */
    private static final Map<ByteBuffer, byte[]> KEY_SETS = new ConcurrentHashMap<>();
    private static final AtomicInteger IDS = new AtomicInteger();

    private final Map<String, String> properties = new ConcurrentHashMap<>(Map.of("securityLevel", "L1", "version", "18.0.0"));
    /** open session -> key type of its last key request (-1 before one). */
    private final Map<ByteBuffer, Integer> sessions = new ConcurrentHashMap<>();

    private static boolean widevine(byte[] uuid) {
        ByteBuffer bytes = ByteBuffer.wrap(uuid);
        return WIDEVINE.equals(new UUID(bytes.getLong(), bytes.getLong()));
    }

    @Implementation
    protected static boolean isCryptoSchemeSupportedNative(byte[] uuid, String mimeType, int securityLevel) {
        return widevine(uuid);
    }

    @Implementation
    protected void native_setup(Object mediaDrmThis, byte[] uuid, String appPackageName) throws UnsupportedSchemeException {
        if (!widevine(uuid)) throw new UnsupportedSchemeException("Failed to instantiate drm object.");
    }

    @Implementation
    protected String getPropertyString(String name) {
        return properties.get(name);
    }

    @Implementation
    protected void setPropertyString(String name, String value) {
        properties.put(name, value);
    }

    /** A session runs at the device's level: L1 is hardware-secure, L3 software. */
    @Implementation
    protected int getSecurityLevel(byte[] sessionId) {
        return "L1".equals(properties.get("securityLevel")) ? MediaDrm.SECURITY_LEVEL_HW_SECURE_ALL
                : MediaDrm.SECURITY_LEVEL_SW_SECURE_CRYPTO;
    }

    /** At a hardware-secure level, video goes to a secure decoder; audio never does. */
    @Implementation
    protected boolean requiresSecureDecoder(String mime, int level) {
        return mime.startsWith("video/") && level >= MediaDrm.SECURITY_LEVEL_HW_SECURE_DECODE;
    }

    @Implementation
    protected byte[] openSessionNative(int level) {
        byte[] session = ("session-" + IDS.incrementAndGet()).getBytes(StandardCharsets.UTF_8);
        sessions.put(ByteBuffer.wrap(session), -1);
        return session;
    }

    @Implementation
    protected void closeSessionNative(byte[] sessionId) {
        sessions.remove(ByteBuffer.wrap(sessionId));
    }

    @Implementation
    protected MediaDrm.KeyRequest getKeyRequestNative(byte[] scope, byte[] init, String mimeType, int keyType,
            HashMap<String, String> optionalParameters) {
        sessions.replace(ByteBuffer.wrap(scope), keyType);
        MediaDrm.KeyRequest request = ReflectionHelpers.callConstructor(MediaDrm.KeyRequest.class);
        ReflectionHelpers.setField(request, "mData", ("challenge for " + new String(scope, StandardCharsets.UTF_8))
                .getBytes(StandardCharsets.UTF_8));
        ReflectionHelpers.setField(request, "mDefaultUrl", ""); // Widevine names no licence server: the app gives it
        return request;
    }

    @Implementation
    protected byte[] provideKeyResponse(byte[] scope, byte[] response) {
        if (sessions.getOrDefault(ByteBuffer.wrap(scope), -1) != MediaDrm.KEY_TYPE_OFFLINE) return new byte[0];
        byte[] keySetId = ("keyset-" + IDS.incrementAndGet()).getBytes(StandardCharsets.UTF_8);
        KEY_SETS.put(ByteBuffer.wrap(keySetId), response.clone());
        return keySetId;
    }

    @Implementation
    protected void restoreKeys(byte[] sessionId, byte[] keySetId) {
        if (!KEY_SETS.containsKey(ByteBuffer.wrap(keySetId))) throw new IllegalArgumentException("Invalid key set id");
    }

    @Implementation
    protected HashMap<String, String> queryKeyStatus(byte[] sessionId) {
        return new HashMap<>();
    }
}
