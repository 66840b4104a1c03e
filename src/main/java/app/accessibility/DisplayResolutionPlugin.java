/*
 * Answers displayPixelCount over a Flutter method channel with the width times the height of the
 * display's current mode, as reported by media3's Util.getCurrentDisplayModeSize for the given
 * context. The size is read once, on the first call, through a lazy, and that Point is reused for
 * every later call.
 */
package app.accessibility;

import androidx.media3.common.util.Util;

import android.content.Context;
import android.graphics.Point;

import kotlin.collections.MapsKt;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class DisplayResolutionPlugin extends MethodChannelPlugin implements org.koin.core.KoinComponent {
   public final Context context;
   public final String channelName = "com.melvato.plugins/displayResolution";
   public final Map<String, kotlin.jvm.functions.Function1<Object, Object>> methodHandlers;
   public final kotlin.Lazy displaySizeLazy;

   public DisplayResolutionPlugin(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      this.context = context;
      final class DisplaySizeLoader extends kotlin.jvm.internal.Lambda<Point> implements kotlin.jvm.functions.Function0<Point> {
         public DisplaySizeLoader() {
            super(0);
         }

         @Override
         public final Point invoke() {
            // Runs only when the lazy is first read, and reaches the context through the static
            // accessor from this local class.
            return Util.getCurrentDisplayModeSize(contextOf(DisplayResolutionPlugin.this));
         }
      }
      this.displaySizeLazy = kotlin.LazyKt.lazy(new DisplaySizeLoader());
      final class DisplayPixelCountHandler extends kotlin.jvm.internal.Lambda<Integer> implements kotlin.jvm.functions.Function1<Object, Integer> {
         public DisplayPixelCountHandler() {
            super(1);
         }

         @Override
         public final Integer invoke(Object it) {
            // Both reads return the same cached Point. A 1920 by 1080 mode gives 2073600, and a
            // 3840 by 2160 mode gives 8294400.
            return displaySizeOf(DisplayResolutionPlugin.this).x * displaySizeOf(DisplayResolutionPlugin.this).y;
         }
      }
      this.methodHandlers = (Map) MapsKt.mapOf(kotlin.TuplesKt.to("displayPixelCount", (kotlin.jvm.functions.Function1) new DisplayPixelCountHandler()));
   }

   /**
    * These static accessors let the local classes reach the plugin's context and display size.
    */
   public static final Context contextOf(DisplayResolutionPlugin plugin) {
      return plugin.context;
   }

   public static final Point displaySizeOf(DisplayResolutionPlugin plugin) {
      return plugin.getDisplaySize();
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

   /**
    * The lazy never recomputes, so display mode changes after the first read are not seen.
    */
   public final Point getDisplaySize() {
      return (Point)this.displaySizeLazy.getValue();
   }
}
