// Stand-in for the Flutter embedding class io.flutter.view.FlutterCallbackInformation.
// Not Flutter's code: written for this project. With no Dart VM, callback handles are those that
// the Dart side registers with registerCallback (stand-in only); other handles give null.
package io.flutter.view;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Where a Dart callback lives, found from the handle that Dart gave for it. */
public final class FlutterCallbackInformation {

  private static final Map<Long, FlutterCallbackInformation> CALLBACKS = new ConcurrentHashMap<>();

  public final String callbackName;
  public final String callbackClassName;
  public final String callbackLibraryPath;

  private FlutterCallbackInformation(String callbackName, String callbackClassName, String callbackLibraryPath) {
    this.callbackName = callbackName;
    this.callbackClassName = callbackClassName;
    this.callbackLibraryPath = callbackLibraryPath;
  }

  /** The callback registered under handle, or null. */
  public static FlutterCallbackInformation lookupCallbackInformation(long handle) {
    return CALLBACKS.get(handle);
  }

  /** Stand-in only: the Dart side makes handle known, as Dart does when it hands out a handle. */
  public static FlutterCallbackInformation registerCallback(long handle, String callbackName,
      String callbackClassName, String callbackLibraryPath) {
    FlutterCallbackInformation info =
        new FlutterCallbackInformation(callbackName, callbackClassName, callbackLibraryPath);
    CALLBACKS.put(handle, info);
    return info;
  }

  /** Stand-in only: forgets every registered handle. */
  public static void clearCallbacks() {
    CALLBACKS.clear();
  }
}
