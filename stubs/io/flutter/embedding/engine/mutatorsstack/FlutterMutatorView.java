// Stand-in for the Flutter embedding class
// io.flutter.embedding.engine.mutatorsstack.FlutterMutatorView.
// Not Flutter's code: written for this project. Applies no transforms.
package io.flutter.embedding.engine.mutatorsstack;

import android.content.Context;
import android.widget.FrameLayout;

/** The frame that holds one platform view inside a FlutterView. */
public class FlutterMutatorView extends FrameLayout {

  public FlutterMutatorView(Context context) {
    super(context);
  }
}
