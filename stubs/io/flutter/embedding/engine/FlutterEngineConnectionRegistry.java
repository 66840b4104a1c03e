// Stand-in for the Flutter embedding class
// io.flutter.embedding.engine.FlutterEngineConnectionRegistry (the engine's plugin registry).
// Not Flutter's code: written for this project.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.util.Log;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Attaches plugins to the engine and, when one is attached, to the activity. */
final class FlutterEngineConnectionRegistry implements PluginRegistry {

  private static final String TAG = "FlutterEngineCxnRegstry";

  private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> plugins = new LinkedHashMap<>();
  private final FlutterPlugin.FlutterPluginBinding binding;
  private ActivityPluginBinding activityBinding;

  FlutterEngineConnectionRegistry(FlutterPlugin.FlutterPluginBinding binding) {
    this.binding = binding;
  }

  @Override
  public void add(FlutterPlugin plugin) {
    synchronized (plugins) {
      if (plugins.containsKey(plugin.getClass())) {
        Log.w(TAG, "Attempted to register plugin (" + plugin + ") but it was already registered with this FlutterEngine.");
        return;
      }
      plugins.put(plugin.getClass(), plugin);
    }
    plugin.onAttachedToEngine(binding);
    ActivityPluginBinding activity = activityBinding;
    if (plugin instanceof ActivityAware aware && activity != null) {
      aware.onAttachedToActivity(activity);
    }
  }

  @Override
  public void add(Set<FlutterPlugin> plugins) {
    for (FlutterPlugin plugin : plugins) {
      add(plugin);
    }
  }

  @Override
  public boolean has(Class<? extends FlutterPlugin> pluginClass) {
    synchronized (plugins) {
      return plugins.containsKey(pluginClass);
    }
  }

  @Override
  public FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass) {
    synchronized (plugins) {
      return plugins.get(pluginClass);
    }
  }

  @Override
  public void remove(Class<? extends FlutterPlugin> pluginClass) {
    FlutterPlugin plugin = get(pluginClass);
    if (plugin == null) {
      return;
    }
    if (plugin instanceof ActivityAware aware && activityBinding != null) {
      aware.onDetachedFromActivity();
    }
    plugin.onDetachedFromEngine(binding);
    synchronized (plugins) {
      plugins.remove(pluginClass);
    }
  }

  @Override
  public void remove(Set<Class<? extends FlutterPlugin>> pluginClasses) {
    for (Class<? extends FlutterPlugin> pluginClass : pluginClasses) {
      remove(pluginClass);
    }
  }

  @Override
  public void removeAll() {
    detachFromActivity();
    for (Class<? extends FlutterPlugin> pluginClass : snapshot().keySet()) {
      remove(pluginClass);
    }
  }

  void attachToActivity(Activity activity) {
    ActivityPluginBinding current = activityBinding;
    if (current != null) {
      if (current.getActivity() == activity) {
        return;
      }
      detachFromActivity();
    }
    // The binding made here only returns the activity, whereas Flutter's ActivityPluginBinding
    // also offers the lifecycle and registration of activity-result and permission listeners.
    ActivityPluginBinding attached = () -> activity;
    activityBinding = attached;
    for (FlutterPlugin plugin : snapshot().values()) {
      if (plugin instanceof ActivityAware aware) {
        aware.onAttachedToActivity(attached);
      }
    }
  }

  /**
   * Unlike Flutter, the stub has no configuration-change path: plugins always get
   * onDetachedFromActivity, and are never sent onDetachedFromActivityForConfigChanges or
   * onReattachedToActivityForConfigChanges.
   */
  void detachFromActivity() {
    if (activityBinding == null) {
      return;
    }
    for (FlutterPlugin plugin : snapshot().values()) {
      if (plugin instanceof ActivityAware aware) {
        aware.onDetachedFromActivity();
      }
    }
    activityBinding = null;
  }

  private Map<Class<? extends FlutterPlugin>, FlutterPlugin> snapshot() {
    synchronized (plugins) {
      return new LinkedHashMap<>(plugins);
    }
  }
}
