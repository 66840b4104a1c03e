package com.melvato.horizonx.horizon_ad_tracking;

import qu.k_2;

/**
 * Checked exception that carries only a message, with no cause attached.
 */
public final class OmNativePluginException extends Exception {
     public OmNativePluginException(String message) {
         super(message);
         k_2.f(message, "message");
     }
}
