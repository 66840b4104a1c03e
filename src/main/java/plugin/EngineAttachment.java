/*
 * Contract for components that hook into a Flutter engine's attach and detach lifecycle.
 */
package plugin;

import io.flutter.embedding.engine.FlutterEngine;

public interface EngineAttachment {
  void onAttachedToEngine(FlutterEngine flutterEngine);
  void onDetachedFromEngine();
}
