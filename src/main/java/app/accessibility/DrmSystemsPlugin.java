/*
 * Forwards five method names on a Flutter method channel to the injected DrmSystemsRepository.
 * Four of them read the DRM systems, the DRM type and the initial and current security levels, and
 * one toggles the device DRM level. Every handler ignores the call arguments and returns the
 * repository value as it comes, and handleCall sends that as the success value. The plugin holds
 * no state beyond the repository and asks it anew on each call, so each answer matches whatever
 * the repository reports at that moment.
 */
package app.accessibility;

import kotlin.Unit;

import kotlin.collections.MapsKt;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import repository.DrmSystemsRepository;

public final class DrmSystemsPlugin extends MethodChannelPlugin {
   /**
    * Shared by all five handlers, and the only state they read or change.
    */
   public final DrmSystemsRepository drmRepository;
   public final String channelName;
   public final Map<String, kotlin.jvm.functions.Function1<Object, Object>> methodHandlers;

   /**
    * The repository must be non-null, since a null argument fails the Kotlin null check here.
    */
   public DrmSystemsPlugin(DrmSystemsRepository drmSystemsRepository) {
      Intrinsics.checkNotNullParameter(drmSystemsRepository, "drmSystemsRepository");
      this.drmRepository = drmSystemsRepository;
      this.channelName = "com.melvato.plugins/drmSystems";
      final class DrmSystemsHandler extends kotlin.jvm.internal.Lambda<Object> implements kotlin.jvm.functions.Function1<Object, Object> {
         public DrmSystemsHandler() {
            super(1);
         }

         @Override
         public final Object invoke(Object it) {
            // The repository result goes to Flutter unchanged unless it is Unit, which is sent as
            // null.
            return repositoryOf(DrmSystemsPlugin.this).getDrmSystems();
         }
      }
      final class DrmTypeHandler extends kotlin.jvm.internal.Lambda<Object> implements kotlin.jvm.functions.Function1<Object, Object> {
         public DrmTypeHandler() {
            super(1);
         }

         @Override
         public final Object invoke(Object it) {
            return repositoryOf(DrmSystemsPlugin.this).getDrmType();
         }
      }
      final class InitialSecurityLevelHandler extends kotlin.jvm.internal.Lambda<Object> implements kotlin.jvm.functions.Function1<Object, Object> {
         public InitialSecurityLevelHandler() {
            super(1);
         }

         @Override
         public final Object invoke(Object it) {
            return repositoryOf(DrmSystemsPlugin.this).getInitialSecurityLevel();
         }
      }
      final class CurrentSecurityLevelHandler extends kotlin.jvm.internal.Lambda<Object> implements kotlin.jvm.functions.Function1<Object, Object> {
         public CurrentSecurityLevelHandler() {
            super(1);
         }

         @Override
         public final Object invoke(Object it) {
            // Asked afresh on each call, since the plugin keeps no copy of the level.
            return repositoryOf(DrmSystemsPlugin.this).getCurrentSecurityLevel();
         }
      }
      final class ToggleDrmDeviceLevelHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
         public ToggleDrmDeviceLevelHandler() {
            super(1);
         }

         /**
          * The toggle result is discarded, and Unit.INSTANCE is returned so handleCall answers the channel
          * with null.
          */
         @Override
         public Object invoke(Object it) {
            this.toggle(it);
            return Unit.INSTANCE;
         }

         /**
          * Ignores its argument, and the repository method runs once per toggleDrmDeviceLevel
          * request.
          */
         public final void toggle(Object it) {
            repositoryOf(DrmSystemsPlugin.this).toggleDrmDeviceLevel();
         }
      }
      // These keys are the only method names served. Each must match call.method exactly, or the call
      // is answered notImplemented.
      this.methodHandlers = (Map) MapsKt.mapOf(kotlin.TuplesKt.to("drmSystems", (kotlin.jvm.functions.Function1) new DrmSystemsHandler()), kotlin.TuplesKt.to("drmType", (kotlin.jvm.functions.Function1) new DrmTypeHandler()),
              kotlin.TuplesKt.to("initialSecurityLevel", (kotlin.jvm.functions.Function1) new InitialSecurityLevelHandler()), kotlin.TuplesKt.to("currentSecurityLevel", (kotlin.jvm.functions.Function1) new CurrentSecurityLevelHandler()),
              kotlin.TuplesKt.to("toggleDrmDeviceLevel", (kotlin.jvm.functions.Function1) new ToggleDrmDeviceLevelHandler()));
   }

   /**
    * Static accessor through which the local handler classes reach the repository field.
    */
   public static final DrmSystemsRepository repositoryOf(DrmSystemsPlugin plugin) {
      return plugin.drmRepository;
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
