// Stand-in for the Flutter embedding class io.flutter.embedding.android.FlutterActivity.
// Not Flutter's code: written for this project. Does what the embedding does with an engine:
//   onCreate:  engine = provideFlutterEngine(this), else a new FlutterEngine that does not
//              register plugins by itself; the activity is attached to the engine (ActivityAware
//              plugins get it); configureFlutterEngine(engine); a FlutterView as content view.
//   onStart:   runs the default Dart entrypoint once (DartExecutor.setExecutionListener is told), then
//              sends Dart its initial route as the embedding's deep linking does ("setInitialRoute"
//              on flutter/navigation): the launch intent's data path with its query and fragment, or
//              "/". (The embedding sends it just before Dart runs; the stand-in's Dart side sets its
//              handlers when it runs, so it comes just after.)
//   onDestroy: cleanUpFlutterEngine(engine); activity detached; engine.destroy() unless it was
//              provided by provideFlutterEngine; getFlutterEngine() is null from then on.
// configureFlutterEngine's default registers io.flutter.plugins.GeneratedPluginRegistrant's
// plugins, found by reflection, if the app has that class. Like the embedding's, it is a
// LifecycleOwner whose lifecycle follows the activity's callbacks.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs.BackgroundMode;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.util.GeneratedPluginRegister;
import io.flutter.plugin.common.MethodChannel;

/** An activity that shows Flutter UI, full screen, from its own engine. */
public class FlutterActivity extends Activity implements LifecycleOwner {

  private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

  private FlutterEngine flutterEngine;
  private boolean ownsEngine;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FlutterEngine engine = provideFlutterEngine(this);
    ownsEngine = engine == null;
    if (engine == null) {
      engine = new FlutterEngine(this, null, false);
    }
    flutterEngine = engine;
    engine.attachToActivity(this);
    configureFlutterEngine(engine);
    if (getBackgroundMode() == BackgroundMode.transparent) {
      getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    setContentView(new FlutterView(this));
    lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
  }

  @Override
  protected void onStart() {
    super.onStart();
    FlutterEngine engine = flutterEngine;
    if (engine != null && !engine.getDartExecutor().isExecutingDart()) {
      engine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
      new MethodChannel(engine.getDartExecutor(), "flutter/navigation").invokeMethod("setInitialRoute", initialRoute());
    }
    lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
  }

  @Override
  protected void onResume() {
    super.onResume();
    lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
  }

  @Override
  protected void onPause() {
    lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
    super.onPause();
  }

  @Override
  protected void onStop() {
    lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    FlutterEngine engine = flutterEngine;
    if (engine != null) {
      cleanUpFlutterEngine(engine);
      engine.detachFromActivity();
      if (ownsEngine) {
        engine.destroy();
      }
      flutterEngine = null;
    }
    super.onDestroy();
  }

  private String initialRoute() {
    Uri data = getIntent() == null ? null : getIntent().getData();
    String route = data == null ? null : data.getPath();
    if (route == null || route.isEmpty()) {
      return "/";
    }
    if (data.getQuery() != null && !data.getQuery().isEmpty()) {
      route += "?" + data.getQuery();
    }
    if (data.getFragment() != null && !data.getFragment().isEmpty()) {
      route += "#" + data.getFragment();
    }
    return route;
  }

  @Override
  public Lifecycle getLifecycle() {
    return lifecycle;
  }

  /** The engine of this activity: null before onCreate and after onDestroy. */
  public FlutterEngine getFlutterEngine() {
    return flutterEngine;
  }

  /** An engine for this activity to use instead of its own; null (the default) for its own. */
  public FlutterEngine provideFlutterEngine(Context context) {
    return null;
  }

  /** Called in onCreate, after the activity is attached to the engine. */
  public void configureFlutterEngine(FlutterEngine flutterEngine) {
    GeneratedPluginRegister.registerGeneratedPlugins(flutterEngine);
  }

  /** Called in onDestroy, before the engine is destroyed. */
  public void cleanUpFlutterEngine(FlutterEngine flutterEngine) {}

  public RenderMode getRenderMode() {
    return getBackgroundMode() == BackgroundMode.opaque ? RenderMode.surface : RenderMode.texture;
  }

  public BackgroundMode getBackgroundMode() {
    return BackgroundMode.opaque;
  }
}
