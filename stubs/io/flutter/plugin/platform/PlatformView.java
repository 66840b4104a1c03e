// Stand-in for the Flutter embedding class io.flutter.plugin.platform.PlatformView.
// Not Flutter's code: written for this project, with the members that the project calls.
package io.flutter.plugin.platform;

import android.view.View;

/** A native view shown inside the Flutter UI. */
public interface PlatformView {

  View getView();

  /** Called once the view is no longer used; release its resources here. */
  void dispose();

  default void onFlutterViewAttached(View flutterView) {}

  default void onFlutterViewDetached() {}

  default void onInputConnectionLocked() {}

  default void onInputConnectionUnlocked() {}
}
