/*
 * Pushes multi-window mode changes to Flutter as boolean events. Its method channel has no
 * handlers, so every method call on it is answered notImplemented. Data flows only through the
 * event stream, whose listen and cancel callbacks set and clear eventSink.
 */
package app.accessibility;

import kotlin.collections.MapsKt;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class MultiWindowModePlugin extends MethodChannelPlugin {
   public final String channelName = "com.melvato.plugins/multiWindowMode";
   public final Map<String, kotlin.jvm.functions.Function1<Object, Object>> methodHandlers = MapsKt.emptyMap();
   public io.flutter.plugin.common.EventChannel eventChannel;
   public io.flutter.plugin.common.EventChannel.EventSink eventSink;

   @Override
   public String getChannelName() {
      return this.channelName;
   }

   @Override
   public Map<String, kotlin.jvm.functions.Function1<Object, Object>> getMethodHandlers() {
      return this.methodHandlers;
   }

   @Override
   public void attach(io.flutter.plugin.common.BinaryMessenger messenger) {
      Intrinsics.checkNotNullParameter(messenger, "messenger");
      super.attach(messenger);
      // The stream channel name is "com.melvato.plugins/multiWindowMode/stream".
      new io.flutter.plugin.common.EventChannel(messenger, this.getChannelName() + "/stream").setStreamHandler(new io.flutter.plugin.common.EventChannel.StreamHandler() {
         @Override
         public void onListen(Object arguments, io.flutter.plugin.common.EventChannel.EventSink events) {
            // Keeps only the latest sink, so a new listener replaces the earlier one.
            MultiWindowModePlugin.this.eventSink = events;
         }

         @Override
         public void onCancel(Object arguments) {
            MultiWindowModePlugin.this.eventSink = null;
         }
      });
   }

   /**
    * Sends only while a listener is subscribed. With no sink the value is dropped, not queued, so
    * a listener that subscribes later receives only the changes that follow.
    */
   public final void sendMultiWindowMode(boolean enabled) {
      io.flutter.plugin.common.EventChannel.EventSink sink = this.eventSink;
      if (sink != null) {
         sink.success(enabled);
      }

   }
}
