package speech.recognition;

import org.json.JSONObject;

/**
 * A recognition result that carries the JSON it was parsed from.
 */
public interface JsonProvider {

    JSONObject getJson();
}
