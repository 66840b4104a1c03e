/*
 * Extends Media3's default DASH chunk source so that an IndexOutOfBoundsException thrown while
 * applying a refreshed manifest is swallowed and, the first time it happens on that instance, a
 * caller-supplied Runnable runs instead. The nested factory holds the shared settings. For each
 * chunk source the player requests, it creates a fresh DataSource, attaches the transfer listener
 * when one is given, and passes everything to the constructor. The once-only flag belongs to each
 * chunk source, not to the factory.
 */
package app.exoplayer;

import androidx.media3.common.Format;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.dash.BaseUrlExclusionList;
import androidx.media3.exoplayer.dash.DashChunkSource;
import androidx.media3.exoplayer.dash.DefaultDashChunkSource;
import androidx.media3.exoplayer.dash.PlayerEmsgHandler;
import androidx.media3.exoplayer.dash.manifest.DashManifest;
import androidx.media3.exoplayer.source.chunk.BundledChunkExtractor;
import androidx.media3.exoplayer.source.chunk.ChunkExtractor;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.upstream.CmcdConfiguration;
import androidx.media3.exoplayer.upstream.LoaderErrorThrower;

import java.util.List;

public final class DashChunkSourceWithFallback extends DefaultDashChunkSource {

  /**
   * Stores its settings as given; the shorter constructors fill in the bundled chunk extractor
   * factory and a count of 1.
   */
  public static final class DashChunkSourceFactory implements DashChunkSource.Factory {

    /**
     * Shared by every chunk source this factory creates, and each source keeps its own flag, so
     * the action can run once per chunk source and so more than once per factory.
     */
    public final Runnable fallbackAction;

    /**
     * Handed unchanged to each chunk source, where it fills the parent constructor's
     * maxSegmentsPerLoad argument.
     */
    public final int minRetryCount;

    public final DataSource.Factory dataSourceFactory;

    public final ChunkExtractor.Factory chunkFactory;

    public DashChunkSourceFactory(DataSource.Factory dataSourceFactory, int minRetryCount, Runnable fallbackAction)
    {
      this(BundledChunkExtractor.FACTORY, dataSourceFactory, minRetryCount, fallbackAction);
    }

    public DashChunkSourceFactory(DataSource.Factory dataSourceFactory, Runnable fallbackAction)
    {
      this(dataSourceFactory, 1, fallbackAction);
    }

    public DashChunkSourceFactory(ChunkExtractor.Factory chunkFactory, DataSource.Factory dataSourceFactory, int minRetryCount, Runnable fallbackAction)
    {
      this.fallbackAction = fallbackAction;
      this.minRetryCount = minRetryCount;
      this.dataSourceFactory = dataSourceFactory;
      this.chunkFactory = chunkFactory;
    }

    @Override
    public DashChunkSource createDashChunkSource(LoaderErrorThrower manifestLoaderErrorThrower, DashManifest manifest, BaseUrlExclusionList baseUrlExclusionList, int periodIndex, int[] adaptationSetIndices, ExoTrackSelection trackSelection, int trackType, long elapsedRealtimeOffsetMs, boolean enableEventMessageTrack, List<Format> closedCaptionFormats, PlayerEmsgHandler.PlayerTrackEmsgHandler playerEmsgHandler, TransferListener transferListener, PlayerId playerId, CmcdConfiguration cmcdConfiguration)
    {
      // Created per call, so no two chunk sources from this factory share a DataSource instance.
      DataSource dataSource = dataSourceFactory.createDataSource();
      if (transferListener != null)
      {
        dataSource.addTransferListener(transferListener);
      }
      return new DashChunkSourceWithFallback(chunkFactory, manifestLoaderErrorThrower, manifest, baseUrlExclusionList, periodIndex, adaptationSetIndices, trackSelection, trackType, dataSource, elapsedRealtimeOffsetMs, minRetryCount, enableEventMessageTrack, closedCaptionFormats, playerEmsgHandler, fallbackAction, playerId, cmcdConfiguration);
    }
  }


  /**
   * Set only after fallbackAction returns, so if the action throws, the flag stays false and the
   * next failing update runs it again.
   */
  public boolean fallbackTriggered;

  public final Runnable fallbackAction;

  public DashChunkSourceWithFallback(ChunkExtractor.Factory chunkExtractorFactory, LoaderErrorThrower manifestLoaderErrorThrower, DashManifest manifest, BaseUrlExclusionList baseUrlExclusionList, int periodIndex, int[] adaptationSetIndices, ExoTrackSelection trackSelection, int trackType, DataSource dataSource, long elapsedRealtimeOffsetMs, int maxSegmentsPerLoad, boolean enableEventMessageTrack, List<Format> closedCaptionFormats, PlayerEmsgHandler.PlayerTrackEmsgHandler playerEmsgHandler, Runnable fallbackAction, PlayerId playerId, CmcdConfiguration cmcdConfiguration)
  {
    super(chunkExtractorFactory, manifestLoaderErrorThrower, manifest, baseUrlExclusionList, periodIndex, adaptationSetIndices, trackSelection, trackType, dataSource, elapsedRealtimeOffsetMs, maxSegmentsPerLoad, enableEventMessageTrack, closedCaptionFormats, playerEmsgHandler, playerId, cmcdConfiguration);
    this.fallbackAction = fallbackAction;
  }

  @Override
  public void updateManifest(DashManifest newManifest, int newPeriodIndex) {
    // Every IndexOutOfBoundsException from the parent is caught here, including those after the
    // fallback has already run, so none reaches the caller; other exceptions pass through.
    try {
      super.updateManifest(newManifest, newPeriodIndex);
    } catch (IndexOutOfBoundsException ex) {
      // The fallback runs at most once per chunk source.
      if (!fallbackTriggered) {
        fallbackAction.run();
        fallbackTriggered = true;
      }
    }
  }
}
