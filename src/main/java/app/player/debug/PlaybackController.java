/*
 * Builds player debug text from an ExoPlayer, a bandwidth meter, a video render listener, the
 * activity manager and a stats tracker obtained from Koin. The constructor captures the
 * collaborators and sets up a lazy lookup of the tracker in Koin's root scope. start picks one of
 * two formatters according to useLegacyPath, gives each the same five inputs and returns its debug
 * string. The tracker is resolved on the first start or getStatsTracker call and reused
 * afterwards.
 */
package app.player.debug;

import android.app.ActivityManager;
import android.content.Context;
import app.drm2.DrmInfoHolder;
import androidx.media3.exoplayer.ExoPlayer;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import org.koin.core.scope.Scope;
import player.events.BandwidthMeter;
import player.events.VideoRenderListener;

public final class PlaybackController implements KoinComponent {
  public final ExoPlayer player;
  public final BandwidthMeter bandwidthMeter;
  public final VideoRenderListener videoRenderListener;
  public final boolean useLegacyPath;
  public final ActivityManager activityManager;
  public final Lazy statsTrackerLazy;

  public PlaybackController(
      ExoPlayer playerInstance,
      Context context,
      BandwidthMeter horizonBandwidthMeter,
      VideoRenderListener videoRenderListener,
      boolean useLegacyPath) {
    Intrinsics.checkNotNullParameter(playerInstance, "player");
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(horizonBandwidthMeter, "horizonBandwidthMeter");
    Intrinsics.checkNotNullParameter(videoRenderListener, "videoRenderListener");
    player = playerInstance;
    bandwidthMeter = horizonBandwidthMeter;
    this.videoRenderListener = videoRenderListener;
    this.useLegacyPath = useLegacyPath;
    // "activity" is the system-service key for ActivityManager, and the cast depends on that key.
    activityManager = (ActivityManager) context.getSystemService("activity");
    // Koin must already be running at this point, because the root scope is fetched in the
    // constructor even though the tracker itself is resolved later.
    Scope rootScope = this.getKoin().getRootScope();
    // The tracker is resolved from the scope on first use.
    statsTrackerLazy =
        LazyKt.lazy(
            new StatsTrackerProvider(
                rootScope, (Qualifier) null, (Function0) null));
  }

  public final DrmInfoHolder getStatsTracker() {
    // The Lazy keeps the first resolved instance, so repeated calls return the same tracker. A
    // failed Koin lookup throws here, not in the constructor.
    return (DrmInfoHolder) this.statsTrackerLazy.getValue();
  }

  public final String start() {
    // A new formatter is built on every call, so nothing but the tracker carries over between
    // debug strings.
    return this.useLegacyPath
        ? new ExtendedDebugInfo(
                this.player,
                this.bandwidthMeter,
                this.videoRenderListener,
                this.activityManager,
                this.getStatsTracker())
            .getDebugString()
        : new CompactDebugInfo(
                this.player,
                this.bandwidthMeter,
                this.videoRenderListener,
                this.activityManager,
                this.getStatsTracker())
            .getDebugString();
  }

  @Override
  public Koin getKoin() {
    return KoinComponent.DefaultImpls.getKoin(this);
  }

  /**
   * The initializer handed to LazyKt.lazy. invoke runs when the Lazy is first read and asks the
   * scope for a DrmInfoHolder using the stored qualifier and parameters, which are both null here.
   */
  public static final class StatsTrackerProvider extends Lambda implements Function0 {
    public final Scope scope;
    public final Qualifier qualifier;
    public final Function0 parameters;

    public StatsTrackerProvider(Scope scope, Qualifier qualifier, Function0 parameters) {
      super(0);
      this.scope = scope;
      this.qualifier = qualifier;
      this.parameters = parameters;
    }

    @Override
    public final Object invoke() {
      return scope.get(
          Reflection.getOrCreateKotlinClass(DrmInfoHolder.class), qualifier, parameters);
    }
  }
}
