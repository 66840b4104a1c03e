// Stand-in for the Flutter embedding class io.flutter.embedding.android.FlutterImageView.
// Not Flutter's code: written for this project. Draws nothing.
package io.flutter.embedding.android;

import android.content.Context;
import android.view.View;

/** A layer of Flutter UI drawn over platform views. */
public class FlutterImageView extends View {

  public FlutterImageView(Context context) {
    super(context);
  }
}
