package app.accessibility;

import du.g0_2;

import java.util.Map;

import qu.k_2;

import repository.RootFlagsRepository;

public final class RootFlagsPlugin extends MethodChannelPlugin {
   public final RootFlagsRepository rootFlagsRepository;
   public final String channelName;
   public final Map<String, pu.l_2<Object, Object>> methodHandlers;

   public RootFlagsPlugin(RootFlagsRepository rootFlagsRepository) {
      k_2.f(rootFlagsRepository, "rootFlagsRepository");
      super();
      this.rootFlagsRepository = rootFlagsRepository;
      this.channelName = "com.melvato.plugins/rootFlags";
      // Both handlers ignore the call arguments. Their repository results are sent unchanged
      // unless a result is q_2.
      final class RootFlagsHandler extends qu.l_2<Object> implements pu.l_2<Object, Object> {
         public RootFlagsHandler() {
            super(1);
         }

         @Override
         public final Object a(Object arguments) {
            return repositoryOf(RootFlagsPlugin.this).getRootFlags();
         }
      }
      final class IsRootedDeviceHandler extends qu.l_2<Object> implements pu.l_2<Object, Object> {
         public IsRootedDeviceHandler() {
            super(1);
         }

         @Override
         public final Object a(Object arguments) {
            return repositoryOf(RootFlagsPlugin.this).isRootedDevice();
         }
      }
      // These two keys are the only method names served; any other name is answered
      // notImplemented.
      this.methodHandlers = g0_2.l(cu.o_2.a("rootFlags", (pu.l_2) new RootFlagsHandler()), cu.o_2.a("isRootedDevice", (pu.l_2) new IsRootedDeviceHandler()));
   }

   public static final RootFlagsRepository repositoryOf(RootFlagsPlugin plugin) {
      return plugin.rootFlagsRepository;
   }

   @Override
   public String getChannelName() {
      return this.channelName;
   }

   @Override
   public Map<String, pu.l_2<Object, Object>> getMethodHandlers() {
      return this.methodHandlers;
   }
}
