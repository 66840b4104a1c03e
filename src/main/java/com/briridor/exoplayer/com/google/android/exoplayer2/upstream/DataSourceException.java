package com.briridor.exoplayer.com.google.android.exoplayer2.upstream;

import java.io.IOException;

/**
 * An exception thrown by data sources to indicate the failure of an operation.
 */
public final class DataSourceException extends IOException {

  /**
   * @param reason The reason for the failure.
   */
  public DataSourceException(int reason) {
    // The implicit no-argument IOException constructor leaves the message null, and reason is
    // stored unchecked.
    this.reason = reason;
  }

  /**
   * Reason for the failure.
   */
  public final int reason;

}
