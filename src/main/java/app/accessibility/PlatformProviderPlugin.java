package app.accessibility;

import android.content.Context;

import device.DeviceUtils;

import du.f0_2;

import java.util.Map;

import qu.k_2;

public final class PlatformProviderPlugin extends MethodChannelPlugin {
   public final Context context;
   public final String channelName;
   public final Map<String, pu.l_2<Object, Object>> methodHandlers;

   public PlatformProviderPlugin(Context context) {
      k_2.f(context, "context");
      super();
      this.context = context;
      this.channelName = "com.melvato.plugins/platformProvider";
      final class IsFireTvHandler extends qu.l_2<Boolean> implements pu.l_2<Object, Boolean> {
         public IsFireTvHandler() {
            super(1);
         }

         /**
          * Evaluated through the stored context on every call, not cached.
          */
         @Override
         public final Boolean a(Object it) {
            return DeviceUtils.isFireTv(contextOf(PlatformProviderPlugin.this));
         }
      }
      // "isFireTv" is the only method name served; anything else is answered notImplemented.
      this.methodHandlers = f0_2.f(cu.o_2.a("isFireTv", (pu.l_2) new IsFireTvHandler()));
   }

   public static final Context contextOf(PlatformProviderPlugin plugin) {
      return plugin.context;
   }

   @Override
   public String getChannelName() {
      return this.channelName;
   }

   @Override
   public Map<String, pu.l_2<Object, Object>> getMethodHandlers() {
      return this.methodHandlers;
   }
}
