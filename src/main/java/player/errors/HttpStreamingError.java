/*
 * Player error for a failed HTTP streaming request that keeps both the HTTP status and a separate
 * error code. The base class gets the HTTP status as its code, and toMap adds both numbers plus a
 * streaming flag.
 */
package player.errors;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class HttpStreamingError extends PlayerError {

    public final String description;

    public final int httpCode;

    public final int code;

    public HttpStreamingError(int httpCode, int code, String description) {
        super(httpCode, description);
        Intrinsics.checkNotNullParameter(description, "description");
        this.httpCode = httpCode;
        this.code = code;
        this.description = description;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap();
        map.putAll(super.toMap());
        // Replaces the base "code" entry, which held httpCode; analyticsMessage still carries the
        // HTTP status.
        map.put("code", this.code);
        map.put("httpCode", this.httpCode);
        map.put("isStreamingError", Boolean.TRUE);
        return map;
    }

}
