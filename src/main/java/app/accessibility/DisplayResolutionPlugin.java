package app.accessibility;

import a2.k0_2;

import android.content.Context;
import android.graphics.Point;

import du.f0_2;

import java.util.Map;

import qu.k_2;

public final class DisplayResolutionPlugin extends MethodChannelPlugin implements yv.c_2 {
   public final Context context;
   public final String channelName = "com.melvato.plugins/displayResolution";
   public final Map<String, pu.l_2<Object, Object>> methodHandlers;
   public final cu.f_2 displaySizeLazy;

   public DisplayResolutionPlugin(Context context) {
      k_2.f(context, "context");
      super();
      this.context = context;
      final class DisplaySizeLoader extends qu.l_2<Point> implements pu.a_2<Point> {
         public DisplaySizeLoader() {
            super(0);
         }

         @Override
         public final Point e() {
            // Reads the display size through the context stored at construction, and only when
            // getDisplaySize() first needs it.
            return k0_2.O(contextOf(DisplayResolutionPlugin.this));
         }
      }
      this.displaySizeLazy = cu.g_2.b(new DisplaySizeLoader());
      final class DisplayPixelCountHandler extends qu.l_2<Integer> implements pu.l_2<Object, Integer> {
         public DisplayPixelCountHandler() {
            super(1);
         }

         /**
          * Answers the pixel count as x times y of the same Point, for example 1920 x 1080 =
          * 2073600. Any argument is ignored.
          */
         @Override
         public final Integer a(Object it) {
            return displaySizeOf(DisplayResolutionPlugin.this).x * displaySizeOf(DisplayResolutionPlugin.this).y;
         }
      }
      this.methodHandlers = f0_2.f(cu.o_2.a("displayPixelCount", (pu.l_2) new DisplayPixelCountHandler()));
   }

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
   public Map<String, pu.l_2<Object, Object>> getMethodHandlers() {
      return this.methodHandlers;
   }

   @Override
   public yv.a_2 getKoin() {
      return yv.c_2.a_2.a(this);
   }

   /**
    * Each displayPixelCount call reads the size through displaySizeLazy.getValue(), not through a
    * fresh Point.
    */
   public final Point getDisplaySize() {
      return (Point)this.displaySizeLazy.getValue();
   }
}
