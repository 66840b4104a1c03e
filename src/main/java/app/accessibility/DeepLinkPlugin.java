/*
 * Exposes an initialRoute method channel and a companion event stream that pushes deep-link uris
 * to Flutter. attach must run first: it registers the method channel through the base class and
 * then the event channel, whose listen and cancel callbacks set and clear eventSink. sendDeepLink
 * reads that sink, so uris reach Flutter only while a listener is subscribed.
 */
package app.accessibility;

import kotlin.Unit;

import kotlin.collections.MapsKt;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class DeepLinkPlugin extends MethodChannelPlugin {
   public final String channelName = "horizon_deeplink_support";
   public final Map<String, kotlin.jvm.functions.Function1<Object, Object>> methodHandlers = (Map) MapsKt.mapOf(kotlin.TuplesKt.to("initialRoute", (kotlin.jvm.functions.Function1) InitialRouteHandler.INSTANCE));
   public io.flutter.plugin.common.EventChannel.EventSink eventSink;
   public io.flutter.plugin.common.EventChannel eventChannel;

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
      // The stream name is the method channel name plus "/deeplink", so Flutter must subscribe to
      // "horizon_deeplink_support/deeplink".
      io.flutter.plugin.common.EventChannel channel = new io.flutter.plugin.common.EventChannel(messenger, this.getChannelName() + "/deeplink");
      channel.setStreamHandler(new io.flutter.plugin.common.EventChannel.StreamHandler() {
         @Override
         public void onListen(Object arguments, io.flutter.plugin.common.EventChannel.EventSink events) {
            // Replaces any earlier sink, so only the latest listener receives uris.
            DeepLinkPlugin.this.eventSink = events;
         }

         @Override
         public void onCancel(Object arguments) {
            DeepLinkPlugin.this.eventSink = null;
         }
      });
      this.eventChannel = channel;
   }

   /**
    * The sink exists only between the listen and cancel callbacks. With no listener the uri is
    * dropped, not queued, and null is returned instead of Unit.INSTANCE.
    */
   public final Unit sendDeepLink(String uri) {
      Intrinsics.checkNotNullParameter(uri, "uri");
      Unit result;
      // Copied to a local so the value checked for null is the same one used to send, even if
      // onCancel clears the field in between.
      io.flutter.plugin.common.EventChannel.EventSink sink = this.eventSink;
      if (sink != null) {
         sink.success(uri);
         result = Unit.INSTANCE;
      } else {
         result = null;
      }

      return result;
   }

   public static final class InitialRouteHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
      public static final InitialRouteHandler INSTANCE = new InitialRouteHandler();

      public InitialRouteHandler() {
         super(1);
      }

      /**
       * Always returns null, whatever the arguments, and handleCall sends that as a success with
       * null.
       */
      @Override
      public final Void invoke(Object it) {
         return null;
      }
   }
}
