/*
 * Supplies HTTP data sources that ask a Flutter method channel for the URL to fetch before each
 * open. Each open sends the request's original URI and drmContentId as a "getSegmentUrl" call
 * through an Executor2, which is looked up from Koin on first use and then reused. The returned
 * string replaces the URI in the DataSpec, and the request then goes through
 * DefaultHttpDataSource. A null reply makes open return 0 without sending any request.
 */
package app.exoplayer;

import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.HttpDataSource;

import app.channel.FlutterMethodChannel;
import app.stream.PlayerEventChannels;
import app.viper.core.Executor2;
import app.viper.core.LabelStore;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.scope.Scope;

public final class DrmHttpDataSource extends HttpDataSource.BaseFactory implements KoinComponent {

  public final boolean drmEnabled;

  public final String drmContentId;

  public final PlayerEventChannels streamProvider;

  public final FlutterMethodChannel manifestChannel;

  public final String manifestUrl;

  public final Lazy lazyEngine$delegate;

  public DrmHttpDataSource(boolean drmEnabled, String manifestUrl, FlutterMethodChannel manifestMethodChannel, PlayerEventChannels streamProvider, String drmContentId)
  {
    super();
    Intrinsics.checkNotNullParameter(manifestUrl, "manifestUrl");
    Intrinsics.checkNotNullParameter(manifestMethodChannel, "manifestMethodChannel");
    Intrinsics.checkNotNullParameter(streamProvider, "streamProvider");
    Intrinsics.checkNotNullParameter(drmContentId, "drmContentId");
    this.drmEnabled = drmEnabled;
    this.manifestUrl = manifestUrl;
    this.manifestChannel = manifestMethodChannel;
    this.streamProvider = streamProvider;
    this.drmContentId = drmContentId;

    // The engine is resolved from Koin on first use.
    Scope scope = getKoin().b();
    // The scope is read once in the constructor and only the Executor2 lookup waits; lazy caches
    // the instance, so later getEngine calls return the same one.
    lazyEngine$delegate = LazyKt.lazy(() -> scope.get(Reflection.getOrCreateKotlinClass(Executor2.class), null, null));
  }

  @Override
  public HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties)
  {
    Intrinsics.checkNotNullParameter(defaultRequestProperties, "defaultRequestProperties");
    // Each new data source takes its user agent from LabelStore at creation time, together with
    // the default request properties kept by BaseFactory.
    return new SegmentUrlDataSource(LabelStore.INSTANCE.getLabel(), defaultRequestProperties);
  }

  public final Executor2 getEngine()
  {
    return (Executor2) this.lazyEngine$delegate.getValue();
  }

  @Override
  public Koin getKoin() {
    return KoinComponent.DefaultImpls.getKoin(this);
  }

  public final class SegmentUrlDataSource extends DefaultHttpDataSource {

    public SegmentUrlDataSource(String userAgent, HttpDataSource.RequestProperties defaultRequestProperties)
    {
      // Connect and read timeouts are 30000 ms each, and cross-protocol redirects are not
      // followed.
      super(userAgent, 30000, 30000, false, defaultRequestProperties);
      Intrinsics.checkNotNullParameter(userAgent, "userAgent");
    }

    @Override
    public long open(DataSpec dataSpec) {
      Intrinsics.checkNotNullParameter(dataSpec, "dataSpec");
      String originalUrl = dataSpec.uri.toString();
      Intrinsics.checkNotNullExpressionValue(originalUrl, "toString(...)");
      // Asks the manifest channel for the URL that is actually opened for this segment.
      String segmentUrl = (String) Executor2.DefaultImpls.execute$default(getEngine(), () -> manifestChannel, "getSegmentUrl", MapsKt.mapOf(TuplesKt.to("url", originalUrl), TuplesKt.to("drmContentId", drmContentId)), null, 8, null);
      // A null reply means nothing is opened and 0 is returned as the open length, with no
      // exception.
      if (segmentUrl == null) {
        return 0L;
      }
      String url = segmentUrl;
      Object result;
      try {
        new StringBuilder().append("ExoPlayerDataSource.open url ").append(url);
        // Only the URI changes; buildUpon keeps the position, length, headers and flags of the
        // original request.
        result = super.open(dataSpec.buildUpon().setUri(url).build());
      } catch (Throwable error) {
        result = ResultKt.createFailure(error);
      }
      if (result instanceof Result.Failure) {
        new StringBuilder().append("ExoPlayerDataSource.open error for url ").append(url);
      }
      // A caught failure is rethrown here unchanged, so callers see the same exception super.open
      // threw; on success the value is the length super.open returned.
      ResultKt.throwOnFailure(result);
      return ((Number) result).longValue();
    }
  }
}
