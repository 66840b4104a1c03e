package com.briridor.exoplayer.com.google.android.exoplayer2.upstream;

import androidx.media3.datasource.DataSpec;

import java.io.IOException;

/** An exception thrown by an HTTP data source. */
public class HttpDataSource$HttpDataSourceException extends IOException {

    /**
     * With only a cause, IOException takes the cause's toString() as the message.
     */
    public HttpDataSource$HttpDataSourceException(IOException cause, DataSpec dataSpec, int type) {
        super(cause);
        this.dataSpec = dataSpec;
        this.type = type;
    }

    /**
     * None of these constructors check dataSpec or type; both are stored as given and never
     * change.
     */
    public HttpDataSource$HttpDataSourceException(
        String message, DataSpec dataSpec, int type) {
      super(message);
      this.dataSpec = dataSpec;
      this.type = type;
    }

    public HttpDataSource$HttpDataSourceException(
        String message, IOException cause, DataSpec dataSpec, int type) {
      super(message, cause);
      this.dataSpec = dataSpec;
      this.type = type;
    }

    /** The data spec associated with the exception. */
    public final DataSpec dataSpec;

    /**
     * The type of operation that produced the exception.
     */
    public final int type;
  }
