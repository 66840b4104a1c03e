// Stand-in for the Flutter embedding class io.flutter.plugin.common.EventChannel.
// Not Flutter's code: written for this project, with the members that the project calls.
// On a DartExecutor (the engine's messenger) listen/cancel and events are routed in-process:
// see DartExecutor for the Dart side.
package io.flutter.plugin.common;

import io.flutter.embedding.engine.dart.DartExecutor;

/** A named channel on which native code sends a stream of events to a Dart listener. */
public final class EventChannel {

  private final BinaryMessenger messenger;
  private final String name;

  public EventChannel(BinaryMessenger messenger, String name) {
    if (messenger == null || name == null) {
      throw new IllegalArgumentException("messenger and name must not be null");
    }
    this.messenger = messenger;
    this.name = name;
  }

  /** Sets the native stream handler; null removes it. */
  public void setStreamHandler(StreamHandler handler) {
    if (messenger instanceof DartExecutor executor) {
      executor.setNativeStreamHandler(name, handler);
    } else {
      messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> reply.reply(null));
    }
  }

  /** Native side of a stream: told when Dart starts and stops listening. */
  public interface StreamHandler {
    void onListen(Object arguments, EventSink events);

    void onCancel(Object arguments);
  }

  /** Where native code puts events for the Dart listener. */
  public interface EventSink {
    void success(Object event);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void endOfStream();
  }
}
