// Stand-in for the Flutter embedding class io.flutter.embedding.android.FlutterView.
// Not Flutter's code: written for this project. Draws nothing; it is the content view of
// FlutterActivity, in which platform views can be placed.
package io.flutter.embedding.android;

import android.content.Context;
import android.widget.FrameLayout;

/** The view that shows the Flutter UI. */
public class FlutterView extends FrameLayout {

  public FlutterView(Context context) {
    super(context);
  }
}
