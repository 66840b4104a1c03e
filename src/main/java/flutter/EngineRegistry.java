/*
 * Keeps one process-wide map from string keys to Flutter engines, created lazily on the first
 * getInstance call, so separate callers can store and find the same engine by key.
 */
package flutter;

import java.util.HashMap;
import java.util.Map;

public class EngineRegistry {
  public final Map<String, io.flutter.embedding.engine.FlutterEngine> engines = new HashMap<>();
  public static EngineRegistry instance = null;

  public static EngineRegistry getInstance() {
    if (instance == null) {
      instance = new EngineRegistry();
    }
    return instance;
  }

  public io.flutter.embedding.engine.FlutterEngine getEngine(String engineKey) {
    // Returns null for a key that has no engine.
    return engines.get(engineKey);
  }

  // A null engine removes the entry for the key.
  public void setEngine(String engineKey, io.flutter.embedding.engine.FlutterEngine flutterEngine) {
    if (flutterEngine != null) {
      engines.put(engineKey, flutterEngine);
    } else {
      engines.remove(engineKey);
    }
  }

  public void removeEngine(String engineKey) {
    setEngine(engineKey, null);
  }
}
