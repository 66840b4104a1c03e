/*
 * Shared base for the synchronous workers. Its constructor initializes the SDK, then has a
 * dependency injection component fill the public store and context fields, so subclasses can use
 * them as soon as this constructor returns.
 */
package com.briridor.virtuososdk.internal.impl.workmanager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.briridor.virtuososdk.utility.CommonUtil;

import download.service.Monitor;
import app.injection.AppInfo;
import app.injection.VirtuosoComponent;
import app.injection.VirtuosoInjector;
import app.manifest.MpdManifestSink;

import fs.AssetRemover;
import fs.AssetStore;
import fs.DownloadMonitor;
import fs.KeyValueStore;
import fs.PowerMonitor;

public abstract class VirtuosoBaseWorker extends Worker {

    // Filled in by the dependency injection component in the constructor.
    public KeyValueStore settings;
    public Monitor clock;
    public DownloadMonitor downloadStore;
    public AssetRemover assetStore;
    public PowerMonitor fileStore;
    public AssetStore queueStore;
    public MpdManifestSink dataStore;
    public String tag;
    public Context appContext;

    public VirtuosoBaseWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);

        CommonUtil.initializeSdk(getApplicationContext());
        VirtuosoInjector diComponent = CommonUtil.getDiComponent();
        // With no component registered, a new one is built from this worker's context, so
        // injection still happens.
        if(diComponent == null) {
            diComponent = VirtuosoComponent.builder()
                    .setAppInfo(new AppInfo(context))
                    .build();
        }

        // Subclass constructor bodies run after this call, and doWork() reads the fields it fills,
        // such as assetStore, fileStore and queueStore.
        diComponent.injectWorker(this);
    }
}
