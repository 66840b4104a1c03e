// Stand-in for the Flutter embedding class io.flutter.plugin.platform.PlatformViewsController.
// Not Flutter's code: written for this project. It keeps the factories that plugins register
// (getRegistry) and the views made from them.
//
// Dart side API (stand-in only):
//   PlatformView createView(Context context, String viewType, int viewId, Object args)
//       Asks the factory of viewType for a view; args are passed as they are (not encoded).
//       Throws IllegalStateException for an unknown view type or a view id in use.
//   PlatformView getPlatformViewById(int viewId)      the live view, or null
//   boolean disposeView(int viewId)                   calls dispose(); false when no such view
//   PlatformViewFactory getFactory(String viewType)   the registered factory, or null
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Owns the platform view factories and views of one engine. */
public class PlatformViewsController {

  private final Map<String, PlatformViewFactory> factories = new ConcurrentHashMap<>();
  private final Map<Integer, PlatformView> views = new ConcurrentHashMap<>();
  private final PlatformViewRegistry registry =
      (viewTypeId, factory) -> factories.putIfAbsent(viewTypeId, factory) == null;

  public PlatformViewRegistry getRegistry() {
    return registry;
  }

  public PlatformViewFactory getFactory(String viewType) {
    return factories.get(viewType);
  }

  public PlatformView createView(Context context, String viewType, int viewId, Object args) {
    PlatformViewFactory factory = factories.get(viewType);
    if (factory == null) {
      throw new IllegalStateException("Trying to create a platform view of unregistered type: " + viewType);
    }
    if (views.containsKey(viewId)) {
      throw new IllegalStateException("Trying to create an already created platform view, view id: " + viewId);
    }
    PlatformView view = factory.create(context, viewId, args);
    views.put(viewId, view);
    return view;
  }

  public PlatformView getPlatformViewById(int viewId) {
    return views.get(viewId);
  }

  public boolean disposeView(int viewId) {
    PlatformView view = views.remove(viewId);
    if (view == null) {
      return false;
    }
    view.dispose();
    return true;
  }

  /** Stand-in only: called by FlutterEngine.destroy(); disposes every view. */
  public void destroy() {
    List<Integer> ids = new ArrayList<>(views.keySet());
    for (Integer id : ids) {
      disposeView(id);
    }
  }
}
