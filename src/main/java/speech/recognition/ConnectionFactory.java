/*
 * Builds a Session from a service URI and a hex application key. The URI's scheme selects SSL
 * (nmsps) or plain (nmsp), and its host, port and user info give the endpoint and id. hexToBytes
 * turns the key into bytes, and each value is first passed through SessionParams.record. The
 * resulting SessionConfig, with fixed audio types, is handed to Session.create along with the
 * wrapped context.
 */
package speech.recognition;

import android.content.Context;
import android.net.Uri;

import audio.pipeline.AudioType;
import oauth.session.Session;
import oauth.session.SessionConfig;
import platform.ContextUtil;

public class ConnectionFactory {

    /**
     * The singleton instance of ConnectionFactory
     */
    public static ConnectionFactory instance;

    /**
     * Retrieve the singleton instance
     * @return The ConnectionFactory instance
     */
    public static ConnectionFactory getInstance() {
        if (instance == null) {
            instance = new ConnectionFactory();
        }
        return instance;
    }

    /**
     * Convert a hexadecimal string to bytes
     */
    public static byte[] hexToBytes(String hex) {
        int len = hex.length();
        // Each character pair becomes one byte, high nibble first: "1f" gives 0x1F. An odd length
        // makes charAt(i+1) throw StringIndexOutOfBoundsException, which createConnection turns
        // into IllegalArgumentException.
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) +
                    Character.digit(hex.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Create a new Connection
     * @param context The Context for the connection
     * @param uri The URI to connect to
     * @param applicationKey The key for the connection
     * @return A new Connection object
     */
    public Session createConnection(Context context, Uri uri, String applicationKey) {
        boolean useSsl = false;

        SessionParams.getInstance().record("uri", uri);
        SessionParams.getInstance().record("appKey", applicationKey);

        String scheme = uri.getScheme();
        String host = uri.getHost();
        int port = uri.getPort();
        String nmaId = uri.getUserInfo();

        SessionParams.getInstance().record("scheme", scheme);
        SessionParams.getInstance().record("host", host);
        SessionParams.getInstance().record("port", port);
        SessionParams.getInstance().record("nmaid", nmaId);

        // Only these two schemes are accepted, and only nmsps turns on SSL; anything else is
        // logged and rejected.
        if (scheme.equals("nmsps") || scheme.equals("nmsp")) {
            useSsl = scheme.equals("nmsps");
        } else {
            LogHelper.getInstance().log(ConnectionFactory.class, "scheme must be nmsp:// or nmsps://");
            throw new IllegalArgumentException("scheme must be nmsp:// or nmsps://");
        }

        byte[] appKey;
        try {
            appKey = hexToBytes(applicationKey);
        } catch (StringIndexOutOfBoundsException e) {
            LogHelper.getInstance().log(SessionParams.class, "Invalid app key");
            throw new IllegalArgumentException("Invalid app key");
        }

        // The two audio types and the configure(false, null, null) call are fixed, so every
        // session built here uses the same settings apart from endpoint, id, key and SSL.
        SessionConfig.Builder builder = new SessionConfig.Builder(host, port, nmaId, appKey,
                AudioType.SPEEX_16K, AudioType.PCM_16_16K, useSsl);
        builder.configure(false, null, null);
        SessionConfig config = builder.build();
        return Session.create(ContextUtil.wrap(context), config);
    }

}
