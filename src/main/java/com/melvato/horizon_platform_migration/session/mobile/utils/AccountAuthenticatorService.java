/*
 * Android service that hands out the binder of a single AccountAuthenticator to bound clients,
 * creating the authenticator from the application context on the first bind.
 */
package com.melvato.horizon_platform_migration.session.mobile.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import account.AccountAuthenticator;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.jvm.functions.Function0;

public final class AccountAuthenticatorService extends Service {
    /**
     * Deferred so getApplicationContext is called only after the service has been attached to its
     * context, which happens after construction.
     */
    public final Lazy authenticator = LazyKt.lazy(new Function0<AccountAuthenticator>() {
        @Override
        public AccountAuthenticator invoke() {
            return new AccountAuthenticator(AccountAuthenticatorService.this.getApplicationContext());
        }
    });

    public final AccountAuthenticator getAuthenticator() {
        return (AccountAuthenticator) this.authenticator.getValue();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return getAuthenticator().getIBinder();
    }
}
