/*
 * Exception carrying an integer reason code together with its underlying cause.
 */
package com.briridor.virtuososdk.client.drm;

public final class UnsupportedDrmException extends Exception {
   public final int reason;

   public UnsupportedDrmException(int reason, Exception cause) {
      super(cause);
      this.reason = reason;
   }
}
