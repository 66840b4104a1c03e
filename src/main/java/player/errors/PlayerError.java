/*
 * Base player error holding a numeric code and a non-null description, which toMap turns into an
 * insertion-ordered map for reporting; subclasses may extend that map.
 */
package player.errors;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public class PlayerError {

    public final int code;

    public final String description;

    public PlayerError(int code, String description) {
        Intrinsics.checkNotNullParameter(description, "description");
        this.code = code;
        this.description = description;
    }

    public Map<String, Object> toMap() {
        Map map = new LinkedHashMap();
        map.put("code", this.code);
        map.put("description", this.description);
        // Gives, for example, "ExoPlayer 3000" for a PlaybackError.
        map.put("analyticsMessage", Intrinsics.stringPlus("ExoPlayer ", this.code));
        return map;
    }
}
