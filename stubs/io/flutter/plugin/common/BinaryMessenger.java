// Stand-in for the Flutter embedding class io.flutter.plugin.common.BinaryMessenger.
// Not Flutter's code: written for this project, with the members that the project calls.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/** Sends raw messages to the Dart side and receives them on named channels. */
public interface BinaryMessenger {

  void send(String channel, ByteBuffer message);

  void send(String channel, ByteBuffer message, BinaryReply callback);

  /** A null handler removes the handler of that channel. */
  void setMessageHandler(String channel, BinaryMessageHandler handler);

  /** Receives the reply to a message. */
  interface BinaryReply {
    void reply(ByteBuffer reply);
  }

  /** Handles incoming messages on one channel. */
  interface BinaryMessageHandler {
    void onMessage(ByteBuffer message, BinaryReply reply);
  }
}
