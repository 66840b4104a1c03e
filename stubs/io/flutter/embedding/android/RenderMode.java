// Stand-in for the Flutter embedding class io.flutter.embedding.android.RenderMode.
// Not Flutter's code: written for this project.
package io.flutter.embedding.android;

/** How a FlutterView draws its frames. */
public enum RenderMode {
  surface,
  texture,
  image
}
