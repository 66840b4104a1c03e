/*
 * Exposes rootFlags and isRootedDevice on a Flutter method channel and forwards each to the
 * injected RootFlagsRepository. The plugin caches nothing, so each call asks the repository again.
 * The base class answers any other method name with notImplemented.
 */
package app.accessibility;

import kotlin.collections.MapsKt;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import repository.RootFlagsRepository;

public final class RootFlagsPlugin extends MethodChannelPlugin {
   /**
    * The only state the two handlers read. It is set once in the constructor and never replaced.
    */
   public final RootFlagsRepository rootFlagsRepository;
   public final String channelName;
   public final Map<String, kotlin.jvm.functions.Function1<Object, Object>> methodHandlers;

   public RootFlagsPlugin(RootFlagsRepository rootFlagsRepository) {
      // Rejects a null repository at construction.
      Intrinsics.checkNotNullParameter(rootFlagsRepository, "rootFlagsRepository");
      this.rootFlagsRepository = rootFlagsRepository;
      this.channelName = "com.melvato.plugins/rootFlags";
      // Both handlers ignore the call arguments. Their repository results are sent unchanged
      // unless a result is Unit, which is sent as null.
      final class RootFlagsHandler extends kotlin.jvm.internal.Lambda<Object> implements kotlin.jvm.functions.Function1<Object, Object> {
         public RootFlagsHandler() {
            super(1);
         }

         @Override
         public final Object invoke(Object arguments) {
            return repositoryOf(RootFlagsPlugin.this).getRootFlags();
         }
      }
      final class IsRootedDeviceHandler extends kotlin.jvm.internal.Lambda<Object> implements kotlin.jvm.functions.Function1<Object, Object> {
         public IsRootedDeviceHandler() {
            super(1);
         }

         @Override
         public final Object invoke(Object arguments) {
            return repositoryOf(RootFlagsPlugin.this).isRootedDevice();
         }
      }
      // Keys must match call.method exactly, so Flutter has to call "rootFlags" and
      // "isRootedDevice" with this casing.
      this.methodHandlers = (Map) MapsKt.mapOf(kotlin.TuplesKt.to("rootFlags", (kotlin.jvm.functions.Function1) new RootFlagsHandler()), kotlin.TuplesKt.to("isRootedDevice", (kotlin.jvm.functions.Function1) new IsRootedDeviceHandler()));
   }

   /**
    * Static accessor through which the local handler classes reach the repository field.
    */
   public static final RootFlagsRepository repositoryOf(RootFlagsPlugin plugin) {
      return plugin.rootFlagsRepository;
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
