package app.accessibility;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import app.viper.core.LaunchConfig;

import du.f0_2;

import java.util.Map;

import qu.k_2;
import qu.z_2;

public final class DisplayMetricsPlugin extends MethodChannelPlugin implements yv.c_2 {
   public final String channelName = "com.melvato.plugins/displayMetrics";
   public final Map<String, pu.l_2<Object, Object>> methodHandlers;
   public final cu.f_2 deviceInfoLazy;

   public DisplayMetricsPlugin() {
      // The LaunchConfig loader keeps the scope taken here. The value is read only when
      // getDeviceInfo() is called.
      hw.a_2 scope = this.getKoin().b();
      this.deviceInfoLazy = cu.g_2.b(new DeviceInfoLoader(scope, null, null));
      final class ShortestSideHandler extends qu.l_2<Object> implements pu.l_2<Object, Object> {
         public ShortestSideHandler() {
            super(1);
         }

         @Override
         public final Object a(Object it) {
            Number shortestSide;
            // When isEnabled() is true, the fixed 600.0 is reported and the real screen size is
            // ignored.
            if (DisplayMetricsPlugin.this.getDeviceInfo().isEnabled()) {
               shortestSide = 600.0;
            } else {
               // Shortest screen side in density-independent pixels.
               shortestSide = (DisplayMetricsPlugin.this.getDisplayMetrics().widthPixels >= DisplayMetricsPlugin.this.getDisplayMetrics().heightPixels ? DisplayMetricsPlugin.this.getDisplayMetrics().heightPixels : DisplayMetricsPlugin.this.getDisplayMetrics().widthPixels) / DisplayMetricsPlugin.this.getDisplayMetrics().density;
            }

            return shortestSide;
         }
      }
      this.methodHandlers = f0_2.f(cu.o_2.a("shortestSide", (pu.l_2) new ShortestSideHandler()));
   }

   @Override
   public String getChannelName() {
      return this.channelName;
   }

   @Override
   public Map<String, pu.l_2<Object, Object>> getMethodHandlers() {
      return this.methodHandlers;
   }

   @Override
   public yv.a_2 getKoin() {
      return yv.c_2.a_2.a(this);
   }

   /**
    * Resources.getSystem() gives whole-screen metrics, not the size of this app's window. Example:
    * 1080x1920 px at density 3.0 gives min(1080, 1920) / 3.0 = 360.0.
    */
   public final DisplayMetrics getDisplayMetrics() {
      DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
      k_2.e(displayMetrics, "getDisplayMetrics(...)");
      return displayMetrics;
   }

   public final LaunchConfig getDeviceInfo() {
      return (LaunchConfig)this.deviceInfoLazy.getValue();
   }

   public static final class DeviceInfoLoader extends qu.l_2 implements pu.a_2 {
      public final hw.a_2 scope;
      public final fw.a_2 qualifier;
      public final pu.a_2 parameters;

      public DeviceInfoLoader(hw.a_2 scope, fw.a_2 qualifier, pu.a_2 parameters) {
         super(0);
         this.scope = scope;
         this.qualifier = qualifier;
         this.parameters = parameters;
      }

      @Override
      public final Object e() {
         return this.scope.d(z_2.b(LaunchConfig.class), this.qualifier, this.parameters);
      }
   }
}
