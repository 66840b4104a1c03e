package com.briridor.exoplayer.com.google.android.exoplayer2.upstream;

import androidx.media3.datasource.DataSpec;

import java.util.List;
import java.util.Map;

/** Thrown when an HTTP response has an invalid response code. */
public final class HttpDataSource$InvalidResponseCodeException extends HttpDataSource$HttpDataSourceException {

  public HttpDataSource$InvalidResponseCodeException(
      int responseCode,
      String responseMessage,
      Map<String, List<String>> headerFields,
      DataSpec dataSpec,
      byte[] responseBody) {
    // Only the code goes into the message. The other three values are stored as references, so the
    // map and array are not copied.
    super("Response code: " + responseCode, dataSpec, 1);
    this.responseCode = responseCode;
    this.responseMessage = responseMessage;
    this.headers = headerFields;
    this.responseBody = responseBody;
  }

  /** The response code that caused the exception. */
  public final int responseCode;
  /** The response message. */
  public final String responseMessage;

  /** The response headers. */
  public final Map<String, List<String>> headers;

  /** The response body. */
  public final byte[] responseBody;
}
