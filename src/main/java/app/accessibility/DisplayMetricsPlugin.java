/*
 * Answers shortestSide over a Flutter method channel with the screen's shorter side in
 * density-independent pixels, or a fixed 600.0 when the LaunchConfig resolved from Koin reports
 * isEnabled. The constructor takes the Koin root scope and wraps the LaunchConfig lookup in a
 * lazy, so the dependency is resolved on the first shortestSide call, not at construction. Screen
 * sizes are fetched from Resources.getSystem() on every call and are not cached.
 */
package app.accessibility;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import app.viper.core.LaunchConfig;

import kotlin.collections.MapsKt;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class DisplayMetricsPlugin extends MethodChannelPlugin implements org.koin.core.KoinComponent {
   public final String channelName = "com.melvato.plugins/displayMetrics";
   public final Map<String, kotlin.jvm.functions.Function1<Object, Object>> methodHandlers;
   public final kotlin.Lazy deviceInfoLazy;

   public DisplayMetricsPlugin() {
      // getKoin() is called in the constructor, so the Koin container must already be running when
      // this plugin is created.
      org.koin.core.scope.Scope scope = this.getKoin().getRootScope();
      // With a null qualifier and null parameters the loader asks for the unqualified LaunchConfig
      // definition, and the lazy resolves it once and reuses it.
      this.deviceInfoLazy = kotlin.LazyKt.lazy(new DeviceInfoLoader(scope, null, null));
      final class ShortestSideHandler extends kotlin.jvm.internal.Lambda<Object> implements kotlin.jvm.functions.Function1<Object, Object> {
         public ShortestSideHandler() {
            super(1);
         }

         @Override
         public final Object invoke(Object it) {
            // On a 1080 by 2340 pixel screen with density 3.0, the smaller side 1080 is divided by
            // 3.0, giving 360.0. Int pixels divided by the float density yield a Float, while the
            // enabled branch yields a Double.
            Number shortestSide;
            if (DisplayMetricsPlugin.this.getDeviceInfo().isEnabled()) {
               shortestSide = 600.0;
            } else {
               // Shortest screen side in density-independent pixels.
               shortestSide = (DisplayMetricsPlugin.this.getDisplayMetrics().widthPixels >= DisplayMetricsPlugin.this.getDisplayMetrics().heightPixels ? DisplayMetricsPlugin.this.getDisplayMetrics().heightPixels : DisplayMetricsPlugin.this.getDisplayMetrics().widthPixels) / DisplayMetricsPlugin.this.getDisplayMetrics().density;
            }

            return shortestSide;
         }
      }
      this.methodHandlers = (Map) MapsKt.mapOf(kotlin.TuplesKt.to("shortestSide", (kotlin.jvm.functions.Function1) new ShortestSideHandler()));
   }

   @Override
   public String getChannelName() {
      return this.channelName;
   }

   @Override
   public Map<String, kotlin.jvm.functions.Function1<Object, Object>> getMethodHandlers() {
      return this.methodHandlers;
   }

   @Override
   public org.koin.core.Koin getKoin() {
      return org.koin.core.KoinComponent.DefaultImpls.getKoin(this);
   }

   public final DisplayMetrics getDisplayMetrics() {
      DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
      Intrinsics.checkNotNullExpressionValue(displayMetrics, "getDisplayMetrics(...)");
      return displayMetrics;
   }

   public final LaunchConfig getDeviceInfo() {
      return (LaunchConfig)this.deviceInfoLazy.getValue();
   }

   public static final class DeviceInfoLoader extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
      public final org.koin.core.scope.Scope scope;
      public final org.koin.core.qualifier.Qualifier qualifier;
      public final kotlin.jvm.functions.Function0 parameters;

      public DeviceInfoLoader(org.koin.core.scope.Scope scope, org.koin.core.qualifier.Qualifier qualifier, kotlin.jvm.functions.Function0 parameters) {
         super(0);
         this.scope = scope;
         this.qualifier = qualifier;
         this.parameters = parameters;
      }

      @Override
      public final Object invoke() {
         // Resolves through the root scope captured at construction.
         return this.scope.get(Reflection.getOrCreateKotlinClass(LaunchConfig.class), this.qualifier, this.parameters);
      }
   }
}
