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
 * Parser subclass that shifts all periods of the manifest so that the first one starts at zero.
 */
public final class StartAlignedManifestParser extends BaseManifestParser {
  /**
   * playerLiveZaltaDor is the only argument not passed to Intrinsics.f before the super call.
   */
  public StartAlignedManifestParser(PlayerConfiguration playerConfiguration, PlayerEventChannels streamProvider, PlayerAccessibilityModelEditor playerAccessibilityModelEditor, ZaltaDorParser playerLiveZaltaDor, TrackListStore manifestTracksProvider, CoroutineScope scope) {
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
    // When manifest.d is set, the first argument of the rebuilt manifest becomes
    // -9223372036854775807L (Long.MIN_VALUE + 1); otherwise manifest.a is kept.
    long durationMs = !manifest.d ? manifest.a : -9223372036854775807L;
    List<Period> newPeriods = new ArrayList<>();
    // Shifting happens only when there is a period and the first one's b is nonzero. Otherwise
    // periods are copied unchanged, and an empty manifest yields an empty list.
    if (manifest.e() > 0 && manifest.d(0).b != 0) {
      if (manifest.d && durationMs == 0) {
        durationMs += manifest.d(0).b;
      }
      long startMs = manifest.d(0).b;
      int periodCount = manifest.e();
      for (int i = 0; i < periodCount; i++) {
        Period period = manifest.d(i);
        Intrinsics.e(period, "getPeriod(...)");
        // Every b is reduced by the first period's b, e.g. 5000, 65000 and 95000 become 0, 60000
        // and 90000. A later period with a smaller b than the first would turn negative.
        newPeriods.add(new Period(period.a, period.b - startMs, period.c, period.d));
      }
    } else {
      int periodCount = manifest.e();
      for (int i = 0; i < periodCount; i++) {
        Period period = manifest.d(i);
        Intrinsics.e(period, "getPeriod(...)");
        newPeriods.add(new Period(period.a, period.b, period.c, period.d));
      }
    }
    // manifest.l goes in the ninth position, before i, j and k; keep this argument order when
    // editing.
    return new DashManifest(durationMs, manifest.b, manifest.c, manifest.d, manifest.e, manifest.f, manifest.g, manifest.h, manifest.l, manifest.i, manifest.j, manifest.k, newPeriods);
  }
}
