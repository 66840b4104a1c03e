package com.melvato.horizon_chromecast;

import android.content.Context;

import app.cast3.MediaImageProvider;

import app.viper.core.LaunchConfig;

import core.types.Lazy;
import core.types.LazyKt;

import du.o_2;

import hw.Scope;

import oc.LaunchOptions;

import pc.CastOptions;
import pc.OptionsProvider;
import pc.SessionProvider;

import pu.Function0;

import qc.CastMediaOptions;
import qc.NotificationOptions;

import qu.Reflection;

import yv.Koin;
import yv.KoinComponent;

import java.util.List;

/**
 * Supplies the Cast options. Its LaunchConfig is resolved through Koin, so Koin must be started
 * before the first option is read.
 */
public final class ChromeCastOptionsProvider implements OptionsProvider, KoinComponent {
    public final Lazy config;

    public ChromeCastOptionsProvider() {
        // The root scope is resolved up front; the config itself is looked up on first use.
        Scope scope = getKoin().b();
        config = LazyKt.lazy(new Function0<LaunchConfig>() {
            @Override
            public LaunchConfig invoke() {
                return (LaunchConfig) scope.d(Reflection.b(LaunchConfig.class), null, null);
            }
        });
    }

    public final LaunchConfig getConfig() {
        return (LaunchConfig) this.config.getValue();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context appContext) {
        // No additional session providers are supplied.
        return null;
    }

    @Override
    public CastOptions getCastOptions(Context context) {
        // The int array picks actions by their position in the list, so the two entries must stay
        // in this order.
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .d(getConfig().getTag())
                .c(getConfig().getPriority())
                .setActions(o_2.l("com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK", "com.google.android.gms.cast.framework.action.DISCONNECT"), new int[]{0, 1})
                .build();
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setImagePicker(new MediaImageProvider())
                .setNotificationOptions(notificationOptions)
                .build();
        // getConfig() is called several times, but the lazy lookup resolves LaunchConfig only
        // once.
        CastOptions castOptions = new CastOptions.Builder()
                .d(getConfig().getText())
                .setLaunchOptions(new LaunchOptions.Builder()
                        .b(true)
                        .build())
                .e(true)
                .setCastMediaOptions(mediaOptions)
                .build();
        return castOptions;
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }
}
