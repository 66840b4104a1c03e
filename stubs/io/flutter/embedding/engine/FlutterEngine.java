// Stand-in for the Flutter embedding class io.flutter.embedding.engine.FlutterEngine.
// Not Flutter's code: written for this project. No Dart VM and no rendering: the engine holds a
// DartExecutor (the in-process messenger, see its file for the Dart side), the plugin registry
// and the platform views. It works without an activity (background engines). As documented for
// the embedding, FlutterEngine(Context) registers the app's GeneratedPluginRegistrant plugins at
// once; FlutterActivity makes its engine with automaticallyRegisterPlugins = false and registers
// them in configureFlutterEngine instead.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.util.GeneratedPluginRegister;
import io.flutter.plugin.platform.PlatformViewsController;

/** One Flutter runtime: its Dart executor, plugins and platform views. */
public class FlutterEngine {

  private final DartExecutor dartExecutor;
  private final PlatformViewsController platformViewsController = new PlatformViewsController();
  private final FlutterEngineConnectionRegistry pluginRegistry;
  private boolean destroyed;

  /** An engine that registers the app's generated plugins at once, if the app has them. */
  public FlutterEngine(Context context) {
    this(context, null, true);
  }

  public FlutterEngine(Context context, String[] dartVmArgs) {
    this(context, dartVmArgs, true);
  }

  /**
   * automaticallyRegisterPlugins: whether io.flutter.plugins.GeneratedPluginRegistrant, when the
   * app has that class, registers its plugins here now. dartVmArgs are ignored.
   */
  public FlutterEngine(Context context, String[] dartVmArgs, boolean automaticallyRegisterPlugins) {
    Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    this.dartExecutor = new DartExecutor(context.getAssets());
    FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(
        applicationContext, this, dartExecutor, platformViewsController.getRegistry());
    this.pluginRegistry = new FlutterEngineConnectionRegistry(binding);
    if (automaticallyRegisterPlugins) {
      GeneratedPluginRegister.registerGeneratedPlugins(this);
    }
  }

  public DartExecutor getDartExecutor() {
    return dartExecutor;
  }

  public PluginRegistry getPlugins() {
    return pluginRegistry;
  }

  public PlatformViewsController getPlatformViewsController() {
    return platformViewsController;
  }

  /** Stand-in only (FlutterActivity calls it): ActivityAware plugins get this activity. */
  public void attachToActivity(Activity activity) {
    pluginRegistry.attachToActivity(activity);
  }

  /** Stand-in only (FlutterActivity calls it): ActivityAware plugins lose the activity. */
  public void detachFromActivity() {
    pluginRegistry.detachFromActivity();
  }

  /** Detaches every plugin, disposes the platform views and stops all channels. */
  public void destroy() {
    if (destroyed) {
      return;
    }
    destroyed = true;
    pluginRegistry.removeAll();
    platformViewsController.destroy();
    dartExecutor.destroy();
  }
}
