// Stand-in for the Flutter embedding class io.flutter.plugin.common.MethodChannel.
// Not Flutter's code: written for this project, with the members that the project calls.
// On a DartExecutor (the engine's messenger) calls are routed in-process, without encoding:
// see DartExecutor for the Dart side. On any other BinaryMessenger only the plain
// setMessageHandler/send calls are made, and invokeMethod callbacks get notImplemented().
package io.flutter.plugin.common;

import io.flutter.embedding.engine.dart.DartExecutor;

/** A named channel for method calls between native code and Dart, both ways. */
public class MethodChannel {

  private final BinaryMessenger messenger;
  private final String name;

  public MethodChannel(BinaryMessenger messenger, String name) {
    if (messenger == null || name == null) {
      throw new IllegalArgumentException("messenger and name must not be null");
    }
    this.messenger = messenger;
    this.name = name;
  }

  /** Calls method on the Dart side, ignoring the result. */
  public void invokeMethod(String method, Object arguments) {
    invokeMethod(method, arguments, null);
  }

  /** Calls method on the Dart side; callback (may be null) receives the Dart handler's result. */
  public void invokeMethod(String method, Object arguments, Result callback) {
    MethodCall call = new MethodCall(method, arguments);
    if (messenger instanceof DartExecutor executor) {
      executor.invokeDartMethod(name, call, callback);
    } else {
      messenger.send(name, null, callback == null ? null : reply -> callback.notImplemented());
    }
  }

  /** Sets the native handler for calls from Dart; null removes it. */
  public void setMethodCallHandler(MethodCallHandler handler) {
    if (messenger instanceof DartExecutor executor) {
      executor.setNativeMethodHandler(name, handler);
    } else {
      messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> reply.reply(null));
    }
  }

  /** Receives the outcome of a method call; exactly one method is to be called, once. */
  public interface Result {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
  }

  /** Handles the method calls that arrive on a channel. */
  public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
  }
}
