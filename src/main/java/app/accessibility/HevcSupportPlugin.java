package app.accessibility;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import du.g0_2;

import java.util.Map;

import qu.k_2;

public final class HevcSupportPlugin extends MethodChannelPlugin {
   public final boolean supportsHevc;
   public final String channelName;
   public final Map<String, pu.l_2<Object, Object>> methodHandlers;

   /**
    * The codec scan runs once, here in the constructor. Both handlers answer from that stored
    * result, so codecs that appear later are not seen.
    */
   public HevcSupportPlugin() {
      // 1 lists all codecs, not only the regular ones.
      MediaCodecList mediaCodecList = new MediaCodecList(1);
      MediaCodecInfo[] codecInfos = mediaCodecList.getCodecInfos();
      k_2.e(codecInfos, "getCodecInfos(...)");
      int index = 0;

      boolean hevcFound = false;
      // Stops at the first codec listing "video/hevc". An empty codec list leaves hevcFound false.
      for(int length = codecInfos.length; index < length; ++index) {
         MediaCodecInfo info = codecInfos[index];
         String[] supportedTypes = info.getSupportedTypes();
         k_2.e(supportedTypes, "getSupportedTypes(...)");
         if (du.l_2.p(supportedTypes, "video/hevc")) {
            hevcFound = true;
            break;
         }
      }

      this.supportsHevc = hevcFound;
      this.channelName = "com.melvato.plugins/supportHEVC";
      final class FhdHevcHandler extends qu.l_2<Boolean> implements pu.l_2<Object, Boolean> {
         public FhdHevcHandler() {
            super(1);
         }

         @Override
         public final Boolean a(Object it) {
            return getSupportsHevc(HevcSupportPlugin.this);
         }
      }
      this.methodHandlers = g0_2.l(cu.o_2.a("isSupportFhdHevc", (pu.l_2) new FhdHevcHandler()), cu.o_2.a("isSupportUhdHevc", (pu.l_2) HevcSupportPlugin.UhdHevcHandler.INSTANCE));
   }

   public static final boolean getSupportsHevc(HevcSupportPlugin plugin) {
      return plugin.supportsHevc;
   }

   @Override
   public String getChannelName() {
      return this.channelName;
   }

   @Override
   public Map<String, pu.l_2<Object, Object>> getMethodHandlers() {
      return this.methodHandlers;
   }

   /**
    * Always answers false, independent of the codec scan.
    */
   public static final class UhdHevcHandler extends qu.l_2<Boolean> implements pu.l_2<Object, Boolean> {
      public static final UhdHevcHandler INSTANCE = new UhdHevcHandler();

      public UhdHevcHandler() {
         super(1);
      }

      @Override
      public final Boolean a(Object it) {
         return false;
      }
   }
}
