// Stand-in for the Flutter embedding class io.flutter.embedding.engine.plugins.PluginRegistry.
// Not Flutter's code: written for this project, with the members that the project calls.
package io.flutter.embedding.engine.plugins;

import java.util.Set;

/** The plugins attached to one engine, at most one of each class. */
public interface PluginRegistry {

  /** Attaches plugin to the engine (and to the activity, if any); a second one of a class is ignored. */
  void add(FlutterPlugin plugin);

  void add(Set<FlutterPlugin> plugins);

  boolean has(Class<? extends FlutterPlugin> pluginClass);

  /** The attached plugin of exactly that class, or null. */
  FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass);

  /** Detaches and removes the plugin of that class, if any. */
  void remove(Class<? extends FlutterPlugin> pluginClass);

  void remove(Set<Class<? extends FlutterPlugin>> pluginClasses);

  void removeAll();
}
