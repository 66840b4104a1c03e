/*
 * Checked exception whose message must be non-null; with a null message, the check throws only
 * after the Exception constructor has already run.
 */
package com.melvato.horizonx.horizon_ad_tracking;

import kotlin.jvm.internal.Intrinsics;

public final class OmNativePluginException extends Exception {
     public OmNativePluginException(String message) {
         super(message);
         Intrinsics.checkNotNullParameter(message, "message");
     }
}
