/*
 * Application entry point that runs startup in a fixed order: stream utilities before the base
 * class setup, then the download engine, dependency injection and the app initializer.
 */
package com.melvato.horizonx;

import app.shell.BaseApplication;

import be.telenet.tv.R;

import di.AppModules;

import download.DownloadEngine;

import startup.AppInitializer;

import stream.StreamUtil;

public final class HorizonApplication extends BaseApplication {
    // Intentionally empty.
    public final void setUp() {
    }

    @Override
    public void onCreate() {
        StreamUtil.init(this);
        super.onCreate();
        DownloadEngine.initialize(this);
        setUp();
        // Dependency injection starts only here, so the initializer on the next line runs after
        // it.
        AppModules.startDi(this);
        new AppInitializer().init(this, BuildConfig.IS_AJO_DISABLED, R.mipmap.ic_launcher);
    }
}
