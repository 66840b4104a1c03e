// Stand-in for the Flutter embedding class io.flutter.plugin.platform.PlatformViewFactory.
// Not Flutter's code: written for this project, with the members that the project calls.
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.MessageCodec;

/** Makes the platform views of one view type. */
public abstract class PlatformViewFactory {

  private final MessageCodec<Object> createArgsCodec;

  /** createArgsCodec decodes the creation arguments sent from Dart; may be null. */
  public PlatformViewFactory(MessageCodec<Object> createArgsCodec) {
    this.createArgsCodec = createArgsCodec;
  }

  /** args are the decoded creation arguments, or null. */
  public abstract PlatformView create(Context context, int viewId, Object args);

  public final MessageCodec<Object> getCreateArgsCodec() {
    return createArgsCodec;
  }
}
