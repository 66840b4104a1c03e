package app.accessibility;

import core.types.q_2;

import du.g0_2;

import java.util.Map;

import qu.k_2;

import repository.DrmSystemsRepository;

public final class DrmSystemsPlugin extends MethodChannelPlugin {
   public final DrmSystemsRepository drmRepository;
   public final String channelName;
   public final Map<String, pu.l_2<Object, Object>> methodHandlers;

   /**
    * Each handler below ignores its argument and reads the repository at call time, so answers
    * reflect its current state.
    */
   public DrmSystemsPlugin(DrmSystemsRepository drmSystemsRepository) {
      k_2.f(drmSystemsRepository, "drmSystemsRepository");
      super();
      this.drmRepository = drmSystemsRepository;
      this.channelName = "com.melvato.plugins/drmSystems";
      final class DrmSystemsHandler extends qu.l_2<Object> implements pu.l_2<Object, Object> {
         public DrmSystemsHandler() {
            super(1);
         }

         @Override
         public final Object a(Object it) {
            return repositoryOf(DrmSystemsPlugin.this).getDrmSystems();
         }
      }
      final class DrmTypeHandler extends qu.l_2<Object> implements pu.l_2<Object, Object> {
         public DrmTypeHandler() {
            super(1);
         }

         @Override
         public final Object a(Object it) {
            return repositoryOf(DrmSystemsPlugin.this).getDrmType();
         }
      }
      final class InitialSecurityLevelHandler extends qu.l_2<Object> implements pu.l_2<Object, Object> {
         public InitialSecurityLevelHandler() {
            super(1);
         }

         @Override
         public final Object a(Object it) {
            return repositoryOf(DrmSystemsPlugin.this).getInitialSecurityLevel();
         }
      }
      final class CurrentSecurityLevelHandler extends qu.l_2<Object> implements pu.l_2<Object, Object> {
         public CurrentSecurityLevelHandler() {
            super(1);
         }

         @Override
         public final Object a(Object it) {
            return repositoryOf(DrmSystemsPlugin.this).getCurrentSecurityLevel();
         }
      }
      final class ToggleDrmDeviceLevelHandler extends qu.l_2 implements pu.l_2 {
         public ToggleDrmDeviceLevelHandler() {
            super(1);
         }

         /**
          * The toggle result is discarded, and q_2.a is returned so handleCall answers the channel
          * with null.
          */
         @Override
         public Object a(Object it) {
            this.toggle(it);
            return q_2.a;
         }

         public final void toggle(Object it) {
            repositoryOf(DrmSystemsPlugin.this).toggleDrmDeviceLevel();
         }
      }
      // These keys are the only method names served. Each must match call.a exactly, or the call
      // is answered notImplemented.
      this.methodHandlers = g0_2.l(cu.o_2.a("drmSystems", (pu.l_2) new DrmSystemsHandler()), cu.o_2.a("drmType", (pu.l_2) new DrmTypeHandler()),
              cu.o_2.a("initialSecurityLevel", (pu.l_2) new InitialSecurityLevelHandler()), cu.o_2.a("currentSecurityLevel", (pu.l_2) new CurrentSecurityLevelHandler()),
              cu.o_2.a("toggleDrmDeviceLevel", (pu.l_2) new ToggleDrmDeviceLevelHandler()));
   }

   public static final DrmSystemsRepository repositoryOf(DrmSystemsPlugin plugin) {
      return plugin.drmRepository;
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
