/*
 * Stand-in for the Cast framework's SessionProvider (play-services-cast-framework; not the vendor's
 * code; written for this project): a provider of sessions of another kind than Cast; only its name
 * is used here.
 */
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
