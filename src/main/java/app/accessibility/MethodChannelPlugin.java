package app.accessibility;

import kotlin.Unit;

import java.util.Map;

import io.flutter.plugin.common.MethodCall;

import kotlin.jvm.internal.Intrinsics;

public abstract class MethodChannelPlugin {
   public io.flutter.plugin.common.MethodChannel methodChannel;

   public abstract String getChannelName();

   public abstract Map<String, kotlin.jvm.functions.Function1<Object, Object>> getMethodHandlers();

   public void attach(io.flutter.plugin.common.BinaryMessenger messenger) {
      Intrinsics.checkNotNullParameter(messenger, "messenger");
      this.methodChannel = new io.flutter.plugin.common.MethodChannel(messenger, this.getChannelName());
      this.methodChannel.setMethodCallHandler((call, result) -> handleCall(this, call, result));
   }

   public final void dispose() {
      io.flutter.plugin.common.MethodChannel channel = this.methodChannel;
      if (channel != null) {
         channel.setMethodCallHandler(null);
      }

   }

   /**
    * Looks up the handler by call.method on every call. A name missing from getMethodHandlers() is
    * answered notImplemented, and a handler's null return is sent as a success with null.
    */
   public static final void handleCall(MethodChannelPlugin plugin, MethodCall call, io.flutter.plugin.common.MethodChannel.Result result) {
      Intrinsics.checkNotNullParameter(plugin, "this$0");
      Intrinsics.checkNotNullParameter(call, "call");
      Intrinsics.checkNotNullParameter(result, "result");
      // getMethodHandlers() is read on each call, so subclasses return the same stored map rather
      // than building one per call.
      kotlin.jvm.functions.Function1<Object, Object> handler = (kotlin.jvm.functions.Function1) plugin.getMethodHandlers().get(call.method);
      if (handler == null) {
         result.notImplemented();
      } else {
         Object value = handler.invoke(call.arguments);
         // Handlers that return Unit answer the channel with null.
         result.success(value instanceof Unit ? null : value);
      }
   }
}
