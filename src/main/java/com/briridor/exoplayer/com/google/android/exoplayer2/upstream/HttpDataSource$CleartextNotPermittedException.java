/*
 * Raised when the platform blocks plain HTTP traffic. It carries a fixed explanatory message, the
 * underlying cause, the request's DataSpec and type 1.
 */
package com.briridor.exoplayer.com.google.android.exoplayer2.upstream;

import androidx.media3.datasource.DataSpec;

import java.io.IOException;

/** Thrown when cleartext HTTP traffic is not permitted. */
public final class HttpDataSource$CleartextNotPermittedException extends HttpDataSource$HttpDataSourceException {

  public HttpDataSource$CleartextNotPermittedException(IOException cause, DataSpec dataSpec) {
    super(
        "Cleartext HTTP traffic not permitted. See https://exoplayer.dev/issues/cleartext-not-permitted",
        cause,
        dataSpec,
        1);
  }

}
