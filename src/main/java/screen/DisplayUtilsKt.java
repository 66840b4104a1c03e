/*
 * Static helpers that set or clear an activity's keep-screen-on window flag and convert between
 * seconds and milliseconds.
 */
package screen;

import android.app.Activity;
import android.view.WindowManager;

import kotlin.jvm.internal.Intrinsics;
public final class DisplayUtilsKt {
  public static final void keepScreenOn(Activity activity) {
    Intrinsics.checkNotNullParameter(activity, "<this>");
    // While this flag is set the display stays awake as long as the window is visible;
    // clearKeepScreenOn removes it.
    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  public static final void clearKeepScreenOn(Activity activity) {
    Intrinsics.checkNotNullParameter(activity, "<this>");
    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  public static final long secondsToMillis(long seconds) {
    // The multiplication is done in long, so 3 becomes 3000.
    return seconds * (long) 1000;
  }

  public static final double millisToSeconds(long millis) {
    // The division is done in float, so 1500 gives 1.5.
    return (float)millis / (float)1000;
  }
}
