// Stand-in for the Flutter embedding class
// io.flutter.embedding.android.FlutterActivityLaunchConfigs.
// Not Flutter's code: written for this project, with the members that the project calls.
package io.flutter.embedding.android;

/** Launch settings of a FlutterActivity. */
public class FlutterActivityLaunchConfigs {

  private FlutterActivityLaunchConfigs() {}

  /** Whether the activity's window is opaque or lets what is beneath show through. */
  public enum BackgroundMode {
    opaque,
    transparent
  }
}
