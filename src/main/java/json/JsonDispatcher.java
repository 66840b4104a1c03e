/*
 * Turns each raw JSON callback into a map with parseToMap and forwards it to the matching
 * AnalyticsConfig method.
 */
package json;

import java.util.Map;

import analytics.AnalyticsConfig;

import org.json.JSONException;

public class JsonDispatcher extends JsonParser {
  public final AnalyticsConfig listener;

  public JsonDispatcher(AnalyticsConfig eventListener) {
    listener = eventListener;
  }

  @Override
  public void onUpdate(String json) throws JSONException {

    // Parsing runs before the null check, so malformed JSON throws JSONException even when no
    // listener is set; with a null listener the parsed map is discarded.
    Map<String, Object> data = parseToMap(json);
    if (listener != null) {
      listener.onUpdate(data);
    }
  }

  @Override
  public void onError(String json) throws JSONException {

    Map<String, Object> data = parseToMap(json);
    if (listener != null) {
      listener.onError(data);
    }
  }

  @Override
  public void onInfo(String json) throws JSONException {

    Map<String, Object> data = parseToMap(json);
    if (listener != null) {
      listener.onInfo(data);
    }
  }

}
