package app.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the screen density read at start-up and turns pixel rects into density-independent JSON
 * rects ({x, y, width, height}).
 */
public final class CoreSetup {

    public static float density = 1f;

    private CoreSetup() {
    }

    public static void initialize(Context context) {
        if (context != null) {
            density = context.getResources().getDisplayMetrics().density;
        }
    }

    public static JSONObject rectToJson(int x, int y, int width, int height) {
        JSONObject json = new JSONObject();
        try {
            json.put("x", x / density);
            json.put("y", y / density);
            json.put("width", width / density);
            json.put("height", height / density);
        } catch (JSONException e) {
            // Keys and finite numbers never fail.
        }
        return json;
    }
}
