package arguments;

import app.cast2.MediaRequest;
import app.cast2.StreamType;

import java.util.Map;

import kotlin.Pair;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the arguments of the cast method-channel calls. Each call may send its value directly or
 * in a map under the key named below; a missing or mistyped value gives null.
 */
public final class ArgumentParser {

    private static Object value(Object arguments, String... keys) {
        if (arguments instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) arguments;
            for (String key : keys) {
                if (map.get(key) != null) {
                    return map.get(key);
                }
            }
            return null;
        }
        return arguments;
    }

    private static String string(Object arguments, String... keys) {
        Object value = value(arguments, keys);
        return value instanceof String ? (String) value : null;
    }

    private static Number number(Object arguments, String... keys) {
        Object value = value(arguments, keys);
        return value instanceof Number ? (Number) value : null;
    }

    /**
     * The receiver namespace ("namespace" or "appId"); empty when none is given.
     */
    public String parseAttachArguments(Object arguments) {
        String namespace = string(arguments, "namespace", "appId");
        return namespace != null ? namespace : "";
    }

    /**
     * The load request ("contentId", "streamType" as a Cast STREAM_TYPE_* number or a StreamType
     * name, "customData" as a map or JSON text) and the start position ("position", seconds) in
     * milliseconds. A customData text that is not JSON throws JSONException.
     */
    public Pair<MediaRequest.Caf, Long> parseCastRequest(Object arguments) throws JSONException {
        if (!(arguments instanceof Map)) {
            return null;
        }
        Map<?, ?> map = (Map<?, ?>) arguments;
        Object contentId = map.get("contentId");
        if (!(contentId instanceof String)) {
            return null;
        }
        Object type = map.get("streamType");
        StreamType streamType = type instanceof Number
                ? StreamType.fromValue(((Number) type).intValue())
                : type instanceof String ? streamTypeNamed((String) type) : StreamType.BUFFERED;
        Object data = map.get("customData");
        JSONObject customData = data instanceof Map
                ? new JSONObject((Map<?, ?>) data)
                : data instanceof String ? new JSONObject((String) data) : new JSONObject();
        Object position = map.get("position");
        long offset = position instanceof Number ? (long) (((Number) position).doubleValue() * 1000) : 0L;
        return new Pair<>(new MediaRequest.Caf((String) contentId, streamType, customData), offset);
    }

    private static StreamType streamTypeNamed(String name) {
        try {
            return StreamType.valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            return StreamType.BUFFERED;
        }
    }

    /** Seek position in seconds ("position"). */
    public Number parsePosition(Object arguments) {
        return number(arguments, "position");
    }

    /** Text track language ("language"). */
    public String parseTextTrack(Object arguments) {
        return string(arguments, "language");
    }

    /** Audio track language ("language"). */
    public String parseAudioTrack(Object arguments) {
        return string(arguments, "language");
    }

    /** Volume 0..1 ("volume"). */
    public Number parseVolume(Object arguments) {
        return number(arguments, "volume");
    }

    /** Route id of the device to connect ("deviceId" or "id"). */
    public String parseDeviceId(Object arguments) {
        return string(arguments, "deviceId", "id");
    }

    /** Text of a custom message ("message"). */
    public String parseCustomMessage(Object arguments) {
        return string(arguments, "message");
    }
}
