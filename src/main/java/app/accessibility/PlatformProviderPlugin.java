/*
 * Answers isFireTv over a Flutter method channel by passing the context given at construction to
 * DeviceUtils.isFireTv.
 */
package app.accessibility;

import android.content.Context;

import device.DeviceUtils;

import kotlin.collections.MapsKt;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class PlatformProviderPlugin extends MethodChannelPlugin {
   public final Context context;
   public final String channelName;
   public final Map<String, kotlin.jvm.functions.Function1<Object, Object>> methodHandlers;

   public PlatformProviderPlugin(Context context) {
      // A null context fails this check, so construction needs a real context.
      Intrinsics.checkNotNullParameter(context, "context");
      this.context = context;
      this.channelName = "com.melvato.plugins/platformProvider";
      final class IsFireTvHandler extends kotlin.jvm.internal.Lambda<Boolean> implements kotlin.jvm.functions.Function1<Object, Boolean> {
         public IsFireTvHandler() {
            super(1);
         }

         @Override
         public final Boolean invoke(Object it) {
            // Evaluated on each call rather than cached, and the call arguments are ignored. The
            // Boolean result is sent to Flutter as it is.
            return DeviceUtils.isFireTv(contextOf(PlatformProviderPlugin.this));
         }
      }
      this.methodHandlers = (Map) MapsKt.mapOf(kotlin.TuplesKt.to("isFireTv", (kotlin.jvm.functions.Function1) new IsFireTvHandler()));
   }

   /**
    * Static accessor through which the local handler class reaches the stored context.
    */
   public static final Context contextOf(PlatformProviderPlugin plugin) {
      return plugin.context;
   }

   @Override
   public String getChannelName() {
      return this.channelName;
   }

   @Override
   public Map<String, kotlin.jvm.functions.Function1<Object, Object>> getMethodHandlers() {
      return this.methodHandlers;
   }
}
