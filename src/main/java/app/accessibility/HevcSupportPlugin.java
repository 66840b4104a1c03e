/*
 * Reports HEVC support over a Flutter method channel. The constructor scans the device codec list
 * once and stores whether any codec lists the "video/hevc" type. isSupportFhdHevc returns that
 * stored flag, while isSupportUhdHevc always returns false.
 */
package app.accessibility;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import kotlin.collections.MapsKt;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class HevcSupportPlugin extends MethodChannelPlugin {
   public final boolean supportsHevc;
   public final String channelName;
   public final Map<String, kotlin.jvm.functions.Function1<Object, Object>> methodHandlers;

   public HevcSupportPlugin() {
      // 1 lists all codecs, not only the regular ones.
      MediaCodecList mediaCodecList = new MediaCodecList(1);
      MediaCodecInfo[] codecInfos = mediaCodecList.getCodecInfos();
      Intrinsics.checkNotNullExpressionValue(codecInfos, "getCodecInfos(...)");
      int index = 0;

      boolean hevcFound = false;
      // Stops at the first match. Encoders count as well as decoders, since only the type list is
      // checked. With no codecs the loop is skipped and the flag stays false.
      for(int length = codecInfos.length; index < length; ++index) {
         MediaCodecInfo info = codecInfos[index];
         String[] supportedTypes = info.getSupportedTypes();
         Intrinsics.checkNotNullExpressionValue(supportedTypes, "getSupportedTypes(...)");
         // An exact, case-sensitive string match against each supported MIME type.
         if (kotlin.collections.ArraysKt.contains(supportedTypes, "video/hevc")) {
            hevcFound = true;
            break;
         }
      }

      // Fixed for the plugin's lifetime, so codec changes after construction are not seen.
      this.supportsHevc = hevcFound;
      this.channelName = "com.melvato.plugins/supportHEVC";
      final class FhdHevcHandler extends kotlin.jvm.internal.Lambda<Boolean> implements kotlin.jvm.functions.Function1<Object, Boolean> {
         public FhdHevcHandler() {
            super(1);
         }

         @Override
         public final Boolean invoke(Object it) {
            // Returns the flag computed in the constructor, so the codec list is not read again on
            // each call.
            return getSupportsHevc(HevcSupportPlugin.this);
         }
      }
      this.methodHandlers = (Map) MapsKt.mapOf(kotlin.TuplesKt.to("isSupportFhdHevc", (kotlin.jvm.functions.Function1) new FhdHevcHandler()), kotlin.TuplesKt.to("isSupportUhdHevc", (kotlin.jvm.functions.Function1) HevcSupportPlugin.UhdHevcHandler.INSTANCE));
   }

   public static final boolean getSupportsHevc(HevcSupportPlugin plugin) {
      return plugin.supportsHevc;
   }

   @Override
   public String getChannelName() {
      return this.channelName;
   }

   @Override
   public Map<String, kotlin.jvm.functions.Function1<Object, Object>> getMethodHandlers() {
      return this.methodHandlers;
   }

   public static final class UhdHevcHandler extends kotlin.jvm.internal.Lambda<Boolean> implements kotlin.jvm.functions.Function1<Object, Boolean> {
      public static final UhdHevcHandler INSTANCE = new UhdHevcHandler();

      public UhdHevcHandler() {
         super(1);
      }

      @Override
      public final Boolean invoke(Object it) {
         // Returns false whatever the codecs or arguments.
         return false;
      }
   }
}
