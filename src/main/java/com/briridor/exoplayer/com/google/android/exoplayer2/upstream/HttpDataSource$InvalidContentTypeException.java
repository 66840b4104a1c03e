package com.briridor.exoplayer.com.google.android.exoplayer2.upstream;

import androidx.media3.datasource.DataSpec;

/** Thrown if a valid content type can't be acquired from an HTTP response. */
public final class HttpDataSource$InvalidContentTypeException extends HttpDataSource$HttpDataSourceException {

  /** The rejected content type. */
  public final String contentType;

  /**
   * @param contentType The rejected content type.
   * @param dataSpec The data spec being used.
   */
  public HttpDataSource$InvalidContentTypeException(String contentType, DataSpec dataSpec) {
    // A null contentType stays null in the field but appears as "null" in the message.
    super("Invalid content type: " + contentType, dataSpec, 1);
    this.contentType = contentType;
  }

}
