/*
 * Builds platform views for the registered view type, each wrapping the single engine given at
 * construction.
 */
package app.viper.flutter;

import android.content.Context;

import app.viper.engine.ViperEngine;

import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import io.flutter.plugin.common.StandardMessageCodec;

import kotlin.jvm.internal.Intrinsics;
public final class ViperPlatformViewFactory extends PlatformViewFactory {
    public final ViperEngine viper;

    public ViperPlatformViewFactory(ViperEngine viper) {
		// Creation arguments sent from Dart are decoded with the standard codec.
		super(StandardMessageCodec.INSTANCE);
        Intrinsics.checkNotNullParameter(viper, "viper");
        this.viper = viper;
    }

    @Override
    public PlatformView create(Context context, int id, Object args) {

        // Context, id and args are ignored; each call makes a new wrapper around the same engine.
        return new ViperPlatformView(viper);
    }
}
