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
 * Parser subclass that shifts all periods of the manifest so that the first one starts at zero.
 */
public final class StartAlignedManifestParser extends HorizonManifestParser {
  /**
   * playerLiveZaltaDor is the only argument not passed to Intrinsics.checkNotNullParameter before the super call.
   */
  public StartAlignedManifestParser(PlayerConfiguration playerConfiguration, PlayerEventChannels streamProvider, PlayerAccessibilityModelEditor playerAccessibilityModelEditor, ZaltaDorParser playerLiveZaltaDor, TrackListStore manifestTracksProvider, CoroutineScope scope) {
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
    // The first argument of the rebuilt manifest starts as manifest.availabilityStartTimeMs, for both static and
    // dynamic manifests.
    long availabilityStartTimeMs = manifest.availabilityStartTimeMs;
    List<Period> newPeriods = new ArrayList<>();
    // Shifting happens only when there is a period and the first one's startMs is nonzero. Otherwise
    // periods are copied unchanged, and an empty manifest yields an empty list.
    if (manifest.getPeriodCount() > 0 && manifest.getPeriod(0).startMs != 0) {
      if (manifest.dynamic && availabilityStartTimeMs == 0) {
        availabilityStartTimeMs += manifest.getPeriod(0).startMs;
      }
      long startMs = manifest.getPeriod(0).startMs;
      int periodCount = manifest.getPeriodCount();
      for (int i = 0; i < periodCount; i++) {
        Period period = manifest.getPeriod(i);
        Intrinsics.checkNotNullExpressionValue(period, "getPeriod(...)");
        // Every startMs is reduced by the first period's startMs, e.g. 5000, 65000 and 95000 become 0, 60000
        // and 90000. A later period with a smaller startMs than the first would turn negative.
        newPeriods.add(new Period(period.id, period.startMs - startMs, period.adaptationSets, period.eventStreams));
      }
    } else {
      int periodCount = manifest.getPeriodCount();
      for (int i = 0; i < periodCount; i++) {
        Period period = manifest.getPeriod(i);
        Intrinsics.checkNotNullExpressionValue(period, "getPeriod(...)");
        newPeriods.add(new Period(period.id, period.startMs, period.adaptationSets, period.eventStreams));
      }
    }
    // programInformation goes in the ninth position, before utcTiming, serviceDescription and location; keep this argument order when
    // editing.
    return new DashManifest(availabilityStartTimeMs, manifest.durationMs, manifest.minBufferTimeMs, manifest.dynamic, manifest.minUpdatePeriodMs, manifest.timeShiftBufferDepthMs, manifest.suggestedPresentationDelayMs, manifest.publishTimeMs, manifest.programInformation, manifest.utcTiming, manifest.serviceDescription, manifest.location, newPeriods);
  }
}
