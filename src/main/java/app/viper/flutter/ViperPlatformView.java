package app.viper.flutter;

import android.view.View;

import app.viper.engine.ViperEngine;

import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.f_2;

import qu.k_2;

/**
 * Every instance returns the view of the one engine it was given.
 */
public final class ViperPlatformView implements PlatformView {
    public final ViperEngine viper;
    @Override
    public View getView() {
        return this.viper.getView();
    }

    @Override
    public void dispose() {
    }

    public ViperPlatformView(ViperEngine viper) {
        k_2.f(viper, "viper");
        this.viper = viper;
    }

    @Override
    public void onFlutterViewAttached(View view) {
        // Delegates to the interface default behaviour.
        f_2.a(this, view);
    }

    @Override
    public void onFlutterViewDetached() {
        f_2.b(this);
    }

    @Override
    public void onInputConnectionLocked() {
        f_2.c(this);
    }

    @Override
    public void onInputConnectionUnlocked() {
        f_2.d(this);
    }
}
