// Stand-in for the Flutter embedding class io.flutter.view.FlutterMain.
// Not Flutter's code: written for this project, with the members that the project calls.
// There is no native library to load: initialization only records that it was started.
package io.flutter.view;

import android.content.Context;

/** Static start-up helpers of the Flutter runtime. */
public class FlutterMain {

  private static final String DEFAULT_BUNDLE_PATH = "flutter_assets";
  private static volatile boolean initializationStarted;

  public static void startInitialization(Context applicationContext) {
    initializationStarted = true;
  }

  /**
   * @throws IllegalStateException when startInitialization has not been called first
   */
  public static void ensureInitializationComplete(Context applicationContext, String[] args) {
    if (!initializationStarted) {
      throw new IllegalStateException("ensureInitializationComplete must be called after startInitialization");
    }
  }

  public static String findAppBundlePath() {
    return DEFAULT_BUNDLE_PATH;
  }

  public static String findAppBundlePath(Context applicationContext) {
    return DEFAULT_BUNDLE_PATH;
  }
}
