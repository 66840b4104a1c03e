package horizon.manifest;

import android.net.Uri;

import accessibility.PlayerAccessibilityModelEditor;

import zaltador.ZaltaDorParser;

import bv.CoroutineScope;

import channels.PlayerEventChannels;

import app.playerconfig.PlayerConfiguration;

import i2.DashManifest;
import i2.Period;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import qu.Intrinsics;

/**
 * Parser subclass that marks the parsed manifest as static (non-dynamic).
 */
public final class StaticManifestParser extends BaseManifestParser {
  /**
   * playerLiveZaltaDor is the only argument not passed to Intrinsics.f before the super call.
   */
  public StaticManifestParser(PlayerConfiguration playerConfiguration, PlayerEventChannels streamProvider, PlayerAccessibilityModelEditor playerAccessibilityModelEditor, ZaltaDorParser playerLiveZaltaDor, TrackListStore manifestTracksProvider, CoroutineScope scope) {
    Intrinsics.f(playerConfiguration, "playerConfiguration");
    Intrinsics.f(streamProvider, "streamProvider");
    Intrinsics.f(playerAccessibilityModelEditor, "playerAccessibilityModelEditor");
    Intrinsics.f(manifestTracksProvider, "manifestTracksProvider");
    Intrinsics.f(scope, "scope");
    super(playerConfiguration, streamProvider, playerAccessibilityModelEditor, playerLiveZaltaDor, manifestTracksProvider, scope);
  }

  @Override
  public DashManifest parseManifestBytes(Uri uri, byte[] body) throws IOException {
    Intrinsics.f(uri, "uri");
    Intrinsics.f(body, "body");
    DashManifest manifest = super.parseManifestBytes(uri, body);
    // The list is new, but it holds the parent's own Period instances, not copies.
    List<Period> newPeriods = new ArrayList<>();
    int periodCount = manifest.e();
    for (int i = 0; i < periodCount; i++) {
      Period period = manifest.d(i);
      Intrinsics.e(period, "getPeriod(...)");
      newPeriods.add(period);
    }
    // Only the fourth argument changes, and it is forced to false. manifest.a and every other
    // field, including the period order, pass through as parsed.
    return new DashManifest(manifest.a, manifest.b, manifest.c, false, manifest.e, manifest.f, manifest.g, manifest.h, manifest.l, manifest.i, manifest.j, manifest.k, newPeriods);
  }
}
