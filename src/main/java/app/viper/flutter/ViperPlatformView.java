/*
 * Platform view that shows the view of a shared ViperEngine; it owns nothing, so dispose leaves
 * the engine running, and the plugin's detach is what stops it.
 */
package app.viper.flutter;

import android.view.View;

import app.viper.engine.ViperEngine;

import io.flutter.plugin.platform.PlatformView;


import kotlin.jvm.internal.Intrinsics;
public final class ViperPlatformView implements PlatformView {
    public final ViperEngine viper;
    @Override
    public View getView() {
        // Asks the engine for its view on each call; every instance made by the factory returns
        // the same engine's view.
        return this.viper.getView();
    }

    @Override
    public void dispose() {
    }

    public ViperPlatformView(ViperEngine viper) {
        Intrinsics.checkNotNullParameter(viper, "viper");
        this.viper = viper;
    }

    /**
     * The attach, detach and input-lock hooks defer to the interface defaults.
     */
    @Override
    public void onFlutterViewAttached(View view) {
        PlatformView.super.onFlutterViewAttached(view);
    }

    @Override
    public void onFlutterViewDetached() {
        PlatformView.super.onFlutterViewDetached();
    }

    @Override
    public void onInputConnectionLocked() {
        PlatformView.super.onInputConnectionLocked();
    }

    @Override
    public void onInputConnectionUnlocked() {
        PlatformView.super.onInputConnectionUnlocked();
    }
}
