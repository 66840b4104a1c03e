package app.accessibility;

import core.types.q_2;

import du.f0_2;

import java.util.Map;

import qu.k_2;

public final class DeepLinkPlugin extends MethodChannelPlugin {
   public final String channelName = "horizon_deeplink_support";
   public final Map<String, pu.l_2<Object, Object>> methodHandlers = f0_2.f(cu.o_2.a("initialRoute", (pu.l_2) InitialRouteHandler.INSTANCE));
   public pt.d_2.b_2 eventSink;
   public pt.d_2 eventChannel;

   @Override
   public String getChannelName() {
      return this.channelName;
   }

   @Override
   public Map<String, pu.l_2<Object, Object>> getMethodHandlers() {
      return this.methodHandlers;
   }

   /**
    * The method channel is set up by super.attach before the event channel, so both answer under
    * the same base name.
    */
   @Override
   public void attach(pt.c_2 messenger) {
      k_2.f(messenger, "messenger");
      super.attach(messenger);
      // The event channel name is the method channel name plus "/deeplink", giving
      // "horizon_deeplink_support/deeplink".
      pt.d_2 channel = new pt.d_2(messenger, this.getChannelName() + "/deeplink");
      channel.d(new pt.d_2.d_3() {
         @Override
         public void a(Object arguments, pt.d_2.b_2 events) {
            DeepLinkPlugin.this.eventSink = events;
         }

         @Override
         public void j(Object arguments) {
            DeepLinkPlugin.this.eventSink = null;
         }
      });
      this.eventChannel = channel;
   }

   /**
    * The sink exists only between the listen and cancel callbacks. With no listener the uri is
    * dropped, not queued, and null is returned instead of q_2.a.
    */
   public final q_2 sendDeepLink(String uri) {
      k_2.f(uri, "uri");
      q_2 result;
      pt.d_2.b_2 sink = this.eventSink;
      if (sink != null) {
         sink.success(uri);
         result = q_2.a;
      } else {
         result = null;
      }

      return result;
   }

   public static final class InitialRouteHandler extends qu.l_2 implements pu.l_2 {
      public static final InitialRouteHandler INSTANCE = new InitialRouteHandler();

      public InitialRouteHandler() {
         super(1);
      }

      /**
       * initialRoute is always answered with null, whatever the argument.
       */
      @Override
      public final Void a(Object it) {
         return null;
      }
   }
}
