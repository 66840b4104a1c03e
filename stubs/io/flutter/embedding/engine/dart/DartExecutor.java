// Stand-in for the Flutter embedding class io.flutter.embedding.engine.dart.DartExecutor.
// Not Flutter's code: written for this project. There is no Dart VM: the executor is the engine's
// BinaryMessenger and routes channel traffic in-process, without encoding, between native
// handlers (set through MethodChannel, EventChannel, setMessageHandler) and a "Dart side" played
// by tests and tools through the public methods below.
//
// Dart side API (all public on DartExecutor; replies and events may arrive on any thread, and
// arrive synchronously when the native code answers at once):
//   void invokeFromDart(String channel, String method, Object args, MethodChannel.Result reply)
//       Calls the native MethodCallHandler of channel. No handler: reply.notImplemented().
//       A handler that throws before replying: reply.error("error", message, stack trace).
//   void listenFromDart(String channel, Object args, EventChannel.EventSink sink)
//       Calls onListen of the native StreamHandler; its events (success, error, endOfStream)
//       reach sink until cancel or endOfStream. A listen on an active channel cancels the old
//       stream first. No StreamHandler: sink.error("error", "No stream handler ...", null).
//   boolean cancelFromDart(String channel, Object args)
//       Calls onCancel of the active stream; false when none was active.
//   void setDartMethodHandler(String channel, MethodChannel.MethodCallHandler handler)
//       Dart-side handler for native MethodChannel.invokeMethod on channel (null removes it); its
//       Result reaches the native callback. No Dart handler: the native callback gets
//       notImplemented().
//   void sendFromDart(String channel, ByteBuffer message, BinaryMessenger.BinaryReply reply)
//   void setDartMessageHandler(String channel, BinaryMessenger.BinaryMessageHandler handler)
//       Raw messages to native setMessageHandler handlers, and from native send(...).
//   Map<String, String> getNativeChannels()   channel name -> "method" | "event" | "binary"
//   Object getExecutedEntry()                 the DartEntrypoint or DartCallback run, or null
//   static void setExecutionListener(BiConsumer<DartExecutor, Object> listener)
//       Told on every executeDartEntrypoint/executeDartCallback (the moment "Dart starts"), so the
//       Dart side can register its handlers on any engine, including background engines. It
//       runs synchronously inside the execute call, possibly before the native code has set its
//       own channel handlers: make calls to native code later, not from the listener itself.
package io.flutter.embedding.engine.dart;

import android.content.res.AssetManager;
import android.util.Log;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterCallbackInformation;
import io.flutter.view.FlutterMain;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;

/** Runs Dart code (here: records that it ran) and carries the engine's channel messages. */
public class DartExecutor implements BinaryMessenger {

  private static final String TAG = "DartExecutor";
  private static volatile BiConsumer<DartExecutor, Object> executionListener;

  private final AssetManager assetManager;
  /** channel -> MethodCallHandler, StreamHandler or BinaryMessageHandler (native side). */
  private final Map<String, Object> nativeHandlers = new ConcurrentHashMap<>();
  /** channel -> MethodCallHandler or BinaryMessageHandler (Dart side). */
  private final Map<String, Object> dartHandlers = new ConcurrentHashMap<>();
  private final Map<String, DartSink> activeStreams = new ConcurrentHashMap<>();
  private volatile Object executedEntry;

  public DartExecutor(AssetManager assetManager) {
    this.assetManager = assetManager;
  }

  public BinaryMessenger getBinaryMessenger() {
    return this;
  }

  public boolean isExecutingDart() {
    return executedEntry != null;
  }

  public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
    execute(dartEntrypoint);
  }

  public void executeDartCallback(DartCallback dartCallback) {
    execute(dartCallback);
  }

  private void execute(Object entry) {
    if (isExecutingDart()) {
      Log.w(TAG, "Attempted to run a DartExecutor that is already running.");
      return;
    }
    executedEntry = entry;
    BiConsumer<DartExecutor, Object> listener = executionListener;
    if (listener != null) {
      listener.accept(this, entry);
    }
  }

  public Object getExecutedEntry() {
    return executedEntry;
  }

  public static void setExecutionListener(BiConsumer<DartExecutor, Object> listener) {
    executionListener = listener;
  }

  /** Stand-in only: called by FlutterEngine.destroy(); drops every handler and stream. */
  public void destroy() {
    for (DartSink sink : activeStreams.values()) {
      sink.closed.set(true);
    }
    activeStreams.clear();
    nativeHandlers.clear();
    dartHandlers.clear();
    executedEntry = null;
  }

  // ---- BinaryMessenger (native side) ----

  @Override
  public void send(String channel, ByteBuffer message) {
    send(channel, message, null);
  }

  @Override
  public void send(String channel, ByteBuffer message, BinaryReply callback) {
    Object handler = dartHandlers.get(channel);
    if (handler instanceof BinaryMessageHandler binary) {
      binary.onMessage(message, reply -> {
        if (callback != null) {
          callback.reply(reply);
        }
      });
    } else if (callback != null) {
      callback.reply(null);
    }
  }

  @Override
  public void setMessageHandler(String channel, BinaryMessageHandler handler) {
    putNative(channel, handler);
  }

  // ---- used by MethodChannel and EventChannel ----

  public void setNativeMethodHandler(String channel, MethodChannel.MethodCallHandler handler) {
    putNative(channel, handler);
  }

  public void setNativeStreamHandler(String channel, EventChannel.StreamHandler handler) {
    putNative(channel, handler);
  }

  /** Native MethodChannel.invokeMethod: to the Dart-side handler of channel. */
  public void invokeDartMethod(String channel, MethodCall call, MethodChannel.Result callback) {
    Object handler = dartHandlers.get(channel);
    callHandler(handler, call, new OnceResult(callback));
  }

  private void putNative(String channel, Object handler) {
    if (handler == null) {
      nativeHandlers.remove(channel);
    } else {
      nativeHandlers.put(channel, handler);
    }
  }

  // ---- Dart side ----

  public void invokeFromDart(String channel, String method, Object args, MethodChannel.Result reply) {
    callHandler(nativeHandlers.get(channel), new MethodCall(method, args), new OnceResult(reply));
  }

  public void setDartMethodHandler(String channel, MethodChannel.MethodCallHandler handler) {
    putDart(channel, handler);
  }

  public void setDartMessageHandler(String channel, BinaryMessageHandler handler) {
    putDart(channel, handler);
  }

  public void sendFromDart(String channel, ByteBuffer message, BinaryReply reply) {
    Object handler = nativeHandlers.get(channel);
    BinaryReply target = reply != null ? reply : r -> { };
    if (handler instanceof BinaryMessageHandler binary) {
      binary.onMessage(message, target);
    } else {
      target.reply(null);
    }
  }

  public void listenFromDart(String channel, Object args, EventChannel.EventSink sink) {
    Object handler = nativeHandlers.get(channel);
    if (!(handler instanceof EventChannel.StreamHandler streamHandler)) {
      sink.error("error", "No stream handler on channel " + channel, null);
      return;
    }
    DartSink previous = activeStreams.remove(channel);
    if (previous != null) {
      previous.closed.set(true);
      cancelQuietly(streamHandler, null);
    }
    DartSink events = new DartSink(channel, sink);
    activeStreams.put(channel, events);
    try {
      streamHandler.onListen(args, events);
    } catch (RuntimeException e) {
      Log.e(TAG, "Failed to open event stream on " + channel, e);
      activeStreams.remove(channel, events);
      events.closed.set(true);
      sink.error("error", e.getMessage(), null);
    }
  }

  public boolean cancelFromDart(String channel, Object args) {
    DartSink events = activeStreams.remove(channel);
    if (events == null) {
      return false;
    }
    events.closed.set(true);
    Object handler = nativeHandlers.get(channel);
    if (handler instanceof EventChannel.StreamHandler streamHandler) {
      cancelQuietly(streamHandler, args);
    }
    return true;
  }

  public Map<String, String> getNativeChannels() {
    Map<String, String> channels = new TreeMap<>();
    nativeHandlers.forEach((name, handler) -> channels.put(name,
        handler instanceof MethodChannel.MethodCallHandler ? "method"
            : handler instanceof EventChannel.StreamHandler ? "event" : "binary"));
    return channels;
  }

  private void putDart(String channel, Object handler) {
    if (handler == null) {
      dartHandlers.remove(channel);
    } else {
      dartHandlers.put(channel, handler);
    }
  }

  private static void callHandler(Object handler, MethodCall call, OnceResult result) {
    if (!(handler instanceof MethodChannel.MethodCallHandler methodHandler)) {
      result.notImplemented();
      return;
    }
    try {
      methodHandler.onMethodCall(call, result);
    } catch (RuntimeException e) {
      Log.e(TAG, "Uncaught exception in method call " + call.method, e);
      if (!result.done.get()) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        result.error("error", e.getMessage(), trace.toString());
      }
    }
  }

  private static void cancelQuietly(EventChannel.StreamHandler handler, Object args) {
    try {
      handler.onCancel(args);
    } catch (RuntimeException e) {
      Log.e(TAG, "Failed to close event stream", e);
    }
  }

  /** Passes on exactly one reply; a second reply is a programming error. */
  private static final class OnceResult implements MethodChannel.Result {
    final AtomicBoolean done = new AtomicBoolean();
    private final MethodChannel.Result target;

    OnceResult(MethodChannel.Result target) {
      this.target = target;
    }

    private boolean claim() {
      if (done.getAndSet(true)) {
        throw new IllegalStateException("Reply already submitted");
      }
      return target != null;
    }

    @Override
    public void success(Object result) {
      if (claim()) {
        target.success(result);
      }
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
      if (claim()) {
        target.error(errorCode, errorMessage, errorDetails);
      }
    }

    @Override
    public void notImplemented() {
      if (claim()) {
        target.notImplemented();
      }
    }
  }

  /** The native end of one Dart listener; drops events once cancelled or ended. */
  private final class DartSink implements EventChannel.EventSink {
    final AtomicBoolean closed = new AtomicBoolean();
    private final String channel;
    private final EventChannel.EventSink target;

    DartSink(String channel, EventChannel.EventSink target) {
      this.channel = channel;
      this.target = target;
    }

    @Override
    public void success(Object event) {
      if (!closed.get()) {
        target.success(event);
      }
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
      if (!closed.get()) {
        target.error(errorCode, errorMessage, errorDetails);
      }
    }

    @Override
    public void endOfStream() {
      if (!closed.getAndSet(true)) {
        activeStreams.remove(channel, this);
        target.endOfStream();
      }
    }
  }

  /** A Dart function to run by its name, from the app bundle. */
  public static class DartEntrypoint {
    public final String pathToBundle;
    public final String dartEntrypointFunctionName;

    public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
      this.pathToBundle = pathToBundle;
      this.dartEntrypointFunctionName = dartEntrypointFunctionName;
    }

    public static DartEntrypoint createDefault() {
      return new DartEntrypoint(FlutterMain.findAppBundlePath(), "main");
    }

    @Override
    public String toString() {
      return "DartEntrypoint( bundle path: " + pathToBundle + ", function: " + dartEntrypointFunctionName + " )";
    }
  }

  /** A Dart callback to run, found through its callback handle. */
  public static class DartCallback {
    public final AssetManager androidAssetManager;
    public final String pathToBundle;
    public final FlutterCallbackInformation callbackHandle;

    public DartCallback(AssetManager androidAssetManager, String pathToBundle,
        FlutterCallbackInformation callbackHandle) {
      this.androidAssetManager = androidAssetManager;
      this.pathToBundle = pathToBundle;
      this.callbackHandle = callbackHandle;
    }

    @Override
    public String toString() {
      return "DartCallback( bundle path: " + pathToBundle + ", library path: "
          + callbackHandle.callbackLibraryPath + ", function: " + callbackHandle.callbackName + " )";
    }
  }
}
