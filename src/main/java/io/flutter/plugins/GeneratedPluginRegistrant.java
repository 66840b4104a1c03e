/*
 * Registers eleven plugins with the Flutter engine passed to registerWith, in the fixed order of
 * the blocks below. Each plugin is built inside its own try block, so an Exception thrown by its
 * constructor or by the add call is logged under TAG with the plugin's id and class, and the
 * plugins after it are still registered.
 */
package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * The app's plugin registrant, in the form the Flutter tool generates: every FlutterPlugin of the
 * app is added to the engine, each in its own try/catch so one failing plugin does not stop the
 * others.
 */
public final class GeneratedPluginRegistrant {
  /**
   * Log tag shared by every registration failure message.
   */
  private static final String TAG = "GeneratedPluginRegistrant";

  /**
   * Only Exception is caught. An Error thrown while loading or building a plugin class ends the
   * method and leaves the engine with just the plugins added before it.
   */
  public static void registerWith(FlutterEngine flutterEngine) {
    try {
      // The engine's plugin registry attaches a plugin when it is added, calling its
      // onAttachedToEngine. Every block below follows this same pattern.
      flutterEngine.getPlugins().add(new app.player2.PlayerPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin horizon_player, app.player2.PlayerPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new app.cast3.CastPlugin2());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin horizon_chromecast, app.cast3.CastPlugin2", e);
    }
    try {
      flutterEngine.getPlugins().add(new app.offline.VirtuosoFlutterPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin horizon_offline, app.offline.VirtuosoFlutterPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new app.securestorage.SecureStoragePlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin secure_storage, app.securestorage.SecureStoragePlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new app.memory.DeviceInfoPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin horizon_device_info, app.memory.DeviceInfoPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new app.network.HorizonSimInfoPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin horizon_sim_info, app.network.HorizonSimInfoPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new horizon.display.DisplayModePlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin horizon_display_mode, horizon.display.DisplayModePlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new horizon.migration.HorizonPlatformMigrationPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin horizon_platform_migration, horizon.migration.HorizonPlatformMigrationPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new adtracking.AdTrackingPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin horizon_ad_tracking, adtracking.AdTrackingPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new app.analytics.AnalyticsPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin horizon_analytics, app.analytics.AnalyticsPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new app.viper.flutter.ViperFlutterPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin horizon_viper, app.viper.flutter.ViperFlutterPlugin", e);
    }
  }
}
