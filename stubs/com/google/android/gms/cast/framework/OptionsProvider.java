/*
 * Stand-in for the Cast framework's OptionsProvider (play-services-cast-framework; not the vendor's
 * code; written for this project): what the application's meta-data names, and CastContext reads.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

public interface OptionsProvider {
    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
