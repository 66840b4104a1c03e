/*
 * Flattens a JSON object into a map of its top-level keys, for subclasses such as JsonDispatcher.
 */
package json;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonParser implements JsonListener {

  public Map<String, Object> parseToMap(String input) throws JSONException {

    HashMap<String, Object> data = new HashMap<String, Object>();
    // Throws JSONException if input is not a JSON object.
    JSONObject obj = new JSONObject(input);

    Iterator keys = obj.keys();
    while (keys.hasNext()) {
      String key = (String) keys.next();
      Object val = obj.get(key);

      // Arrays become a String[] of equal length, so {"a":"x","b":["1","2"]} maps a to "x" and b
      // to {"1","2"}; other values are expected to be JSON strings and are stored through a cast.
      if (val instanceof JSONArray) {
        JSONArray array = (JSONArray) val;
        String[] saved = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
          saved[i] = array.getString(i);
        }
        data.put(key, saved);
      } else {

        data.put(key, (String) val);
      }
    }

    return data;
  }


}
