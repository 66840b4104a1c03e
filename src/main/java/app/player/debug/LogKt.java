package app.player.debug;

import kotlin.jvm.internal.Intrinsics;

/**
 * Calls fail only when the tag or the message is null.
 */
public final class LogKt {
  // Only validates its arguments; nothing is written.
  public static final void log(String tag, String message) {
    Intrinsics.checkNotNullParameter(tag, "tag");
    Intrinsics.checkNotNullParameter(message, "message");
  }
}
