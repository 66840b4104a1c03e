// Stand-in for the Flutter embedding class
// io.flutter.embedding.engine.plugins.util.GeneratedPluginRegister.
// Not Flutter's code: written for this project.
package io.flutter.embedding.engine.plugins.util;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

import java.lang.reflect.InvocationTargetException;

/** Runs the app's io.flutter.plugins.GeneratedPluginRegistrant, found by reflection. */
public class GeneratedPluginRegister {

  private static final String TAG = "GeneratedPluginsRegister";

  /** Registers the app's plugins on flutterEngine; logs and does nothing if the app has no registrant. */
  public static void registerGeneratedPlugins(FlutterEngine flutterEngine) {
    try {
      Class<?> registrant = Class.forName("io.flutter.plugins.GeneratedPluginRegistrant");
      registrant.getDeclaredMethod("registerWith", FlutterEngine.class).invoke(null, flutterEngine);
    } catch (ClassNotFoundException | NoSuchMethodException e) {
      Log.w(TAG, "Tried to automatically register plugins with FlutterEngine (" + flutterEngine
          + ") but could not find or invoke the GeneratedPluginRegistrant.");
    } catch (IllegalAccessException e) {
      Log.e(TAG, "Cannot call GeneratedPluginRegistrant.registerWith", e);
    } catch (InvocationTargetException e) {
      Log.e(TAG, "GeneratedPluginRegistrant.registerWith failed", e.getCause());
    }
  }
}
