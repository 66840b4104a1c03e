package app.accessibility;

import com.adobe.marketing.mobile.MobileCore;

import core.types.q_2;

import du.f0_2;

import java.util.Map;

public final class AdobeConfigurationPlugin extends MethodChannelPlugin {
   public final String channelName = "com.melvato.plugins/adobeConfiguration";
   /**
    * The single key must equal call.a exactly; any other method name on this channel is answered
    * notImplemented.
    */
   public final Map<String, pu.l_2<Object, Object>> methodHandlers = f0_2.f(cu.o_2.a("configureWithAppId", (pu.l_2) ConfigureAppIdHandler.INSTANCE));

   @Override
   public String getChannelName() {
      return this.channelName;
   }

   @Override
   public Map<String, pu.l_2<Object, Object>> getMethodHandlers() {
      return this.methodHandlers;
   }

   public static final class ConfigureAppIdHandler extends qu.l_2<q_2> implements pu.l_2<Object, q_2> {
      public static final ConfigureAppIdHandler INSTANCE = new ConfigureAppIdHandler();

      public ConfigureAppIdHandler() {
         super(1);
      }

      @Override
      public final q_2 a(Object call) {
         String appId = call instanceof String ? (String)call : null;
         q_2 result = null;
         if (appId != null) {
            MobileCore.f(appId);
            result = q_2.a;
         }

         return result;
      }
   }
}
