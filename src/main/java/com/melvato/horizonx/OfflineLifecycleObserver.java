/*
 * Drives a Koin-provided TitleCardView from the lifecycle of the owner passed in. The constructor
 * registers the observer itself, so creating an instance is enough to start receiving callbacks,
 * as MainActivity does without keeping a reference. Start, stop, pause and resume each map to one
 * or two TitleCardView calls. On Android 13 and later, onStart hands over the permission delegate
 * and onStop clears it with null.
 */
package com.melvato.horizonx;

import android.os.Build;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import app.offline2.TitleCardView;

import org.koin.core.Koin;
import org.koin.core.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import org.koin.core.scope.Scope;

public final class OfflineLifecycleObserver implements DefaultLifecycleObserver, KoinComponent {

    /**
     * Passed to TitleCardView.showDialog in onStart. MainActivity supplies one that requests the
     * notification permission.
     */
    public final Function0<Unit> permissionDelegate;
    public final Lazy offlineManager;

    public OfflineLifecycleObserver(LifecycleOwner lifecycleOwner, Function0<Unit> permissionDelegate) {

        Intrinsics.checkNotNullParameter(lifecycleOwner, "lifecycleOwner");
        Intrinsics.checkNotNullParameter(permissionDelegate, "permissionDelegate");

        this.permissionDelegate = permissionDelegate;
        Scope rootScope = this.getKoin().getRootScope();
        this.offlineManager = LazyKt.lazy(new OfflineManagerFactory(rootScope, (Qualifier)null,
                (Function0)null));

        // Added last because LifecycleRegistry replays events up to the owner's current state
        // during addObserver, and those callbacks read the fields set above.
        lifecycleOwner.getLifecycle().addObserver((LifecycleObserver)this);
    }

    public final TitleCardView getOfflineManager() {
        return (TitleCardView)this.offlineManager.getValue();
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);

    }

    @Override
    public void onStart(LifecycleOwner owner) {
        Intrinsics.checkNotNullParameter(owner, "owner");

        // Limited to API 33 and later, matching the version check inside the delegate that
        // MainActivity passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            this.getOfflineManager().showDialog(this.permissionDelegate);
        }

        this.getOfflineManager().close();
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        Intrinsics.checkNotNullParameter(owner, "owner");

        this.getOfflineManager().showProgress();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            // Null replaces the delegate given in onStart while the owner is stopped.
            this.getOfflineManager().showDialog((Function0<Unit>)null);
        }
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        this.getOfflineManager().showContent();
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        this.getOfflineManager().finishScreen();
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);

    }
}
