/*
 * Checked exception whose message and cause both come from the wrapped throwable.
 */
package com.melvato.horizon_player.drm;

public final class DrmFallbackException extends Exception {
    public DrmFallbackException(Throwable cause) {
        super(cause);
    }
}
