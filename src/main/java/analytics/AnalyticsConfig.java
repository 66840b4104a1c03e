package analytics;

import java.util.Map;

/**
 * Receives the tracking messages that a web page sends through the JavaScript bridge, each parsed
 * into a map by {@link json.JsonDispatcher}.
 */
public interface AnalyticsConfig {

    void onUpdate(Map<String, Object> data);

    void onError(Map<String, Object> data);

    void onInfo(Map<String, Object> data);
}
