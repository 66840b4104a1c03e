/*
 * Builds the Google Cast framework options, taking the receiver application id, notification
 * target activity and small icon from a LaunchConfig fetched from Koin's root scope on first use.
 * getCastOptions nests its builders: notification options go into media options, and media options
 * go into the final CastOptions.
 */
package com.melvato.horizon_chromecast;

import android.content.Context;

import app.cast3.MediaImageProvider;

import app.viper.core.LaunchConfig;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.collections.CollectionsKt;

import org.koin.core.scope.Scope;

import com.google.android.gms.cast.LaunchOptions;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import kotlin.jvm.functions.Function0;

import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import kotlin.jvm.internal.Reflection;

import org.koin.core.Koin;
import org.koin.core.KoinComponent;

import java.util.List;

public final class ChromeCastOptionsProvider implements OptionsProvider, KoinComponent {
    /**
     * The constructor already reads Koin's root scope, so Koin must be started before this
     * provider is created.
     */
    public final Lazy config;

    public ChromeCastOptionsProvider() {
        // The root scope is resolved up front; the config itself is looked up on first use.
        Scope scope = getKoin().getRootScope();
        config = LazyKt.lazy(new Function0<LaunchConfig>() {
            @Override
            public LaunchConfig invoke() {
                return (LaunchConfig) scope.get(Reflection.getOrCreateKotlinClass(LaunchConfig.class), null, null);
            }
        });
    }

    public final LaunchConfig getConfig() {
        return (LaunchConfig) this.config.getValue();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context appContext) {
        // No session providers are added beyond the default Cast one.
        return null;
    }

    @Override
    public CastOptions getCastOptions(Context context) {
        // The two actions, toggle playback at index 0 and disconnect at index 1, are both picked
        // by the int array for the compact notification view.
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setTargetActivityClassName(getConfig().getTag())
                .setSmallIconDrawableResId(getConfig().getPriority())
                .setActions(CollectionsKt.listOf("com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK", "com.google.android.gms.cast.framework.action.DISCONNECT"), new int[]{0, 1})
                .build();
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setImagePicker(new MediaImageProvider())
                .setNotificationOptions(notificationOptions)
                .build();
        // Relaunch-if-running restarts the receiver app even when it is already running, and
        // resume-saved-session lets the framework rejoin an earlier session.
        CastOptions castOptions = new CastOptions.Builder()
                .setReceiverApplicationId(getConfig().getText())
                .setLaunchOptions(new LaunchOptions.Builder()
                        .setRelaunchIfRunning(true)
                        .build())
                .setResumeSavedSession(true)
                .setCastMediaOptions(mediaOptions)
                .build();
        return castOptions;
    }

    @Override
    public Koin getKoin() {
        // Delegates to Koin's default component implementation, which returns the globally started
        // Koin instance.
        return KoinComponent.DefaultImpls.getKoin(this);
    }
}
