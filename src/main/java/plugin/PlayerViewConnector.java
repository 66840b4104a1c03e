/*
 * Links the player plugin and the ad tracking plugin that are registered on a Flutter engine. On
 * attach it looks both plugins up by class and stores them in fields; when both exist, it gives
 * the ad tracking plugin a provider that reads the player's view. On detach it removes that
 * provider and clears both fields. Detach works only from the fields that attach stored, so the
 * two calls must come in that order.
 */
package plugin;

import adtracking.AdTrackingPlugin;

import io.flutter.embedding.engine.FlutterEngine;

import kotlin.jvm.internal.Intrinsics;

public final class PlayerViewConnector implements EngineAttachment {
  public app.player2.PlayerPlugin playerApi;
  public AdTrackingPlugin playerChannel;

  // Hands the player's view to the ad tracking plugin once both are registered.
  @Override
  public void onAttachedToEngine(FlutterEngine flutterEngine) {
    Intrinsics.checkNotNullParameter(flutterEngine, "flutterEngine");
    // The lookup gives null when no plugin of that class is registered, and the instanceof test
    // then leaves the local null.
    final io.flutter.embedding.engine.plugins.FlutterPlugin playerCandidate = flutterEngine.getPlugins().get(app.player2.PlayerPlugin.class);
    app.player2.PlayerPlugin player;
    if (playerCandidate != null && playerCandidate instanceof app.player2.PlayerPlugin) {
      player = (app.player2.PlayerPlugin) playerCandidate;
    } else {
      player = null;
    }

    playerApi = player;
    final io.flutter.embedding.engine.plugins.FlutterPlugin adTrackingCandidate = flutterEngine.getPlugins().get(AdTrackingPlugin.class);
    AdTrackingPlugin adTracking;
    if (adTrackingCandidate != null && adTrackingCandidate instanceof AdTrackingPlugin) {
      adTracking = (AdTrackingPlugin) adTrackingCandidate;
    } else {
      adTracking = null;
    }

    playerChannel = adTracking;
    app.player2.PlayerPlugin currentPlayer = playerApi;
    // Nothing is wired unless both plugins were found; the fields still keep whichever plugin was
    // found.
    if (currentPlayer != null && adTracking != null) {
      adTracking.setViewProvider(new PlayerViewProvider(currentPlayer));
    }
  }

  @Override
  public void onDetachedFromEngine() {
    AdTrackingPlugin channel = playerChannel;
    if (channel != null) {
      // Passing null withdraws the provider installed on attach before the references are dropped.
      channel.setViewProvider(null);
    }

    playerChannel = null;
    playerApi = null;
  }
}
