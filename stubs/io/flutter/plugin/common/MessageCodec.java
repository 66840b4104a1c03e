// Stand-in for the Flutter embedding class io.flutter.plugin.common.MessageCodec.
// Not Flutter's code: written for this project, with the members that the project calls.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/** Turns messages into bytes and back. */
public interface MessageCodec<T> {

  ByteBuffer encodeMessage(T message);

  T decodeMessage(ByteBuffer message);
}
