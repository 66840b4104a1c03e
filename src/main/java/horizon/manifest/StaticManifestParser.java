package horizon.manifest;

import android.net.Uri;

import accessibility.PlayerAccessibilityModelEditor;

import zaltador.ZaltaDorParser;

import kotlinx.coroutines.CoroutineScope;

import channels.PlayerEventChannels;

import app.playerconfig.PlayerConfiguration;

import androidx.media3.exoplayer.dash.manifest.DashManifest;
import androidx.media3.exoplayer.dash.manifest.Period;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Parser subclass that marks the parsed manifest as static (non-dynamic).
 */
public final class StaticManifestParser extends HorizonManifestParser {
  /**
   * playerLiveZaltaDor is the only argument not passed to Intrinsics.checkNotNullParameter before the super call.
   */
  public StaticManifestParser(PlayerConfiguration playerConfiguration, PlayerEventChannels streamProvider, PlayerAccessibilityModelEditor playerAccessibilityModelEditor, ZaltaDorParser playerLiveZaltaDor, TrackListStore manifestTracksProvider, CoroutineScope scope) {
    super(playerConfiguration, streamProvider, playerAccessibilityModelEditor, playerLiveZaltaDor, manifestTracksProvider, scope);
    Intrinsics.checkNotNullParameter(playerConfiguration, "playerConfiguration");
    Intrinsics.checkNotNullParameter(streamProvider, "streamProvider");
    Intrinsics.checkNotNullParameter(playerAccessibilityModelEditor, "playerAccessibilityModelEditor");
    Intrinsics.checkNotNullParameter(manifestTracksProvider, "manifestTracksProvider");
    Intrinsics.checkNotNullParameter(scope, "scope");
  }

  @Override
  public DashManifest parseManifestBytes(Uri uri, byte[] body) throws IOException {
    Intrinsics.checkNotNullParameter(uri, "uri");
    Intrinsics.checkNotNullParameter(body, "body");
    DashManifest manifest = super.parseManifestBytes(uri, body);
    // The list is new, but it holds the parent's own Period instances, not copies.
    List<Period> newPeriods = new ArrayList<>();
    int periodCount = manifest.getPeriodCount();
    for (int i = 0; i < periodCount; i++) {
      Period period = manifest.getPeriod(i);
      Intrinsics.checkNotNullExpressionValue(period, "getPeriod(...)");
      newPeriods.add(period);
    }
    // Only the fourth argument, dynamic, changes, and it is forced to false. Every other
    // field, including the period order, passes through as parsed.
    return new DashManifest(manifest.availabilityStartTimeMs, manifest.durationMs, manifest.minBufferTimeMs, false, manifest.minUpdatePeriodMs, manifest.timeShiftBufferDepthMs, manifest.suggestedPresentationDelayMs, manifest.publishTimeMs, manifest.programInformation, manifest.utcTiming, manifest.serviceDescription, manifest.location, newPeriods);
  }
}
