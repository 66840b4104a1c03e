/*
 * Serves one method on a Flutter method channel and passes its String argument to
 * MobileCore.configureWithAppId. The base class's attach registers the channel under
 * getChannelName() and routes each call through methodHandlers by method name.
 */
package app.accessibility;

import com.adobe.marketing.mobile.MobileCore;

import kotlin.Unit;

import kotlin.collections.MapsKt;

import java.util.Map;

public final class AdobeConfigurationPlugin extends MethodChannelPlugin {
   public final String channelName = "com.melvato.plugins/adobeConfiguration";
   /**
    * The single key must equal call.method exactly; any other method name on this channel is answered
    * notImplemented.
    */
   public final Map<String, kotlin.jvm.functions.Function1<Object, Object>> methodHandlers = (Map) MapsKt.mapOf(kotlin.TuplesKt.to("configureWithAppId", (kotlin.jvm.functions.Function1) ConfigureAppIdHandler.INSTANCE));

   @Override
   public String getChannelName() {
      return this.channelName;
   }

   @Override
   public Map<String, kotlin.jvm.functions.Function1<Object, Object>> getMethodHandlers() {
      return this.methodHandlers;
   }

   public static final class ConfigureAppIdHandler extends kotlin.jvm.internal.Lambda<Unit> implements kotlin.jvm.functions.Function1<Object, Unit> {
      public static final ConfigureAppIdHandler INSTANCE = new ConfigureAppIdHandler();

      public ConfigureAppIdHandler() {
         super(1);
      }

      @Override
      public final Unit invoke(Object call) {
         // An argument that is not a String, including null or a map, skips configuration.
         // handleCall still sends the null returned as a success with null, the same reply a
         // configured call gets.
         String appId = call instanceof String ? (String)call : null;
         Unit result = null;
         if (appId != null) {
            MobileCore.configureWithAppId(appId);
            result = Unit.INSTANCE;
         }

         return result;
      }
   }
}
