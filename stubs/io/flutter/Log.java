// Stand-in for the Flutter embedding class io.flutter.Log.
// Not Flutter's code: written for this project; forwards to android.util.Log.
package io.flutter;

/** Logging used by Flutter plugins. */
public class Log {

  public static void v(String tag, String message) {
    android.util.Log.v(tag, message);
  }

  public static void d(String tag, String message) {
    android.util.Log.d(tag, message);
  }

  public static void i(String tag, String message) {
    android.util.Log.i(tag, message);
  }

  public static void w(String tag, String message) {
    android.util.Log.w(tag, message);
  }

  public static void e(String tag, String message) {
    android.util.Log.e(tag, message);
  }

  public static void e(String tag, String message, Throwable tr) {
    android.util.Log.e(tag, message, tr);
  }
}
