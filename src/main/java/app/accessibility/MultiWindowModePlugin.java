package app.accessibility;

import du.g0_2;

import java.util.Map;

import qu.k_2;

public final class MultiWindowModePlugin extends MethodChannelPlugin {
   public final String channelName = "com.melvato.plugins/multiWindowMode";
   /**
    * There are no method handlers, so every method call on this channel is answered
    * notImplemented. Data flows only through the stream.
    */
   public final Map<String, pu.l_2<Object, Object>> methodHandlers = g0_2.i();
   public pt.d_2 eventChannel;
   public pt.d_2.b_2 eventSink;

   @Override
   public String getChannelName() {
      return this.channelName;
   }

   @Override
   public Map<String, pu.l_2<Object, Object>> getMethodHandlers() {
      return this.methodHandlers;
   }

   @Override
   public void attach(pt.c_2 messenger) {
      k_2.f(messenger, "messenger");
      super.attach(messenger);
      // The stream channel name is "com.melvato.plugins/multiWindowMode/stream".
      new pt.d_2(messenger, this.getChannelName() + "/stream").d(new pt.d_2.d_3() {
         @Override
         public void a(Object arguments, pt.d_2.b_2 events) {
            MultiWindowModePlugin.this.eventSink = events;
         }

         @Override
         public void j(Object arguments) {
            MultiWindowModePlugin.this.eventChannel = null;
         }
      });
   }

   /**
    * With no listener attached, the value is dropped rather than buffered.
    */
   public final void sendMultiWindowMode(boolean enabled) {
      pt.d_2.b_2 sink = this.eventSink;
      if (sink != null) {
         sink.success(enabled);
      }

   }
}
