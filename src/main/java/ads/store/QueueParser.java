package ads.store;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the stored download queue: the asset uuids in queue order. The value is either a JSON
 * array of uuids or a comma-separated list; an entry may be empty, and it keeps its place so that
 * the positions of the others do not move.
 */
public final class QueueParser {

    private QueueParser() {
    }

    /** The uuids in queue order; an empty list when there is no stored queue. */
    public static List<String> parseQueue(String value) {
        if (TextUtils.isEmpty(value)) {
            return new ArrayList<>();
        }
        String trimmed = value.trim();
        if (trimmed.startsWith("[")) {
            try {
                JSONArray array = new JSONArray(trimmed);
                List<String> out = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    out.add(array.isNull(i) ? "" : array.optString(i, "").trim());
                }
                return out;
            } catch (JSONException e) {
                // Not JSON after all: read it as a plain list below.
                trimmed = trimmed.substring(1, trimmed.endsWith("]") ? trimmed.length() - 1 : trimmed.length());
            }
        }
        List<String> out = new ArrayList<>();
        for (String entry : Arrays.asList(trimmed.split(",", -1))) {
            out.add(entry.trim());
        }
        return out;
    }
}
