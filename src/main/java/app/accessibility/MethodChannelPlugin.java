package app.accessibility;

import core.types.q_2;

import java.util.Map;

import pt.i_2;

import qu.k_2;

public abstract class MethodChannelPlugin {
   public pt.j_2 methodChannel;

   public abstract String getChannelName();

   public abstract Map<String, pu.l_2<Object, Object>> getMethodHandlers();

   public void attach(pt.c_2 messenger) {
      k_2.f(messenger, "messenger");
      this.methodChannel = new pt.j_2(messenger, this.getChannelName());
      this.methodChannel.e((call, result) -> handleCall(this, call, result));
   }

   public final void dispose() {
      pt.j_2 channel = this.methodChannel;
      if (channel != null) {
         channel.e(null);
      }

   }

   /**
    * Looks up the handler by call.a on every call. A name missing from getMethodHandlers() is
    * answered notImplemented, and a handler's null return is sent as a success with null.
    */
   public static final void handleCall(MethodChannelPlugin plugin, i_2 call, pt.j_2.d_2 result) {
      k_2.f(plugin, "this$0");
      k_2.f(call, "call");
      k_2.f(result, "result");
      // getMethodHandlers() is read on each call, so subclasses return the same stored map rather
      // than building one per call.
      pu.l_2<Object, Object> handler = (pu.l_2) plugin.getMethodHandlers().get(call.a);
      if (handler == null) {
         result.notImplemented();
      } else {
         Object value = handler.a(call.b);
         // Handlers that return Unit answer the channel with null.
         result.success(value instanceof q_2 ? null : value);
      }
   }
}
