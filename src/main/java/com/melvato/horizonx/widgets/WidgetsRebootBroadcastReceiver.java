/*
 * On a boot-completed broadcast, reschedules periodic widget refreshes, provided
 * DeviceUtils.isSupported accepts the device. Preferences come through a lazily created
 * PrefsComponent, whose own lazy PrefsProvider fetches WidgetPreferences from the Koin root scope,
 * so Koin is touched only when a matching broadcast needs them. Any other action, and any device
 * that is not supported, returns without doing anything.
 */
package com.melvato.horizonx.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.Lazy;
import kotlin.LazyKt;

import device.DeviceUtils;

import java.util.Objects;

import app.widget2.WidgetPreferences;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.koin.core.KoinComponent;

public final class WidgetsRebootBroadcastReceiver extends BroadcastReceiver {
    public final Lazy prefsComponent;

    public WidgetsRebootBroadcastReceiver() {
        // Creates the Koin-backed preferences holder on first use
        final class PrefsComponentFactory extends Lambda<PrefsComponent> implements kotlin.jvm.functions.Function0<PrefsComponent> {
            public PrefsComponentFactory() {
                super(0);
            }

            @Override
            public final PrefsComponent invoke() {
                return new PrefsComponent();
            }
        }
        prefsComponent = LazyKt.lazy(new PrefsComponentFactory());
    }

    public final PrefsComponent getPrefsComponent() {
        return (PrefsComponent) prefsComponent.getValue();
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        new StringBuilder().append("WidgetsRebootBroadcastReceiver.onReceive() action = ").append(intent.getAction());
        if (DeviceUtils.isSupported(context)) {
            // A null action is rejected before the comparison; only BOOT_COMPLETED goes on to
            // scheduling.
            if (intent.getAction() != null && Objects.equals(intent.getAction(), "android.intent.action.BOOT_COMPLETED")) {
                // enqueueWidgetUpdates still checks isWidgetAdded, so a boot with no widget placed
                // schedules nothing.
                WidgetUtils.INSTANCE.enqueueWidgetUpdates(context, getPrefsComponent().getPrefs());
            }
        }
    }

    /**
     * Supplies WidgetPreferences through PrefsProvider, using the scope taken from getKoin().getRootScope().
     */
    public final class PrefsComponent implements KoinComponent {
        public final Lazy prefs;

        public PrefsComponent() {
            // The root scope is read in the constructor, so Koin must already be started by the
            // first getPrefsComponent() call; only the WidgetPreferences lookup itself is
            // deferred.
            org.koin.core.scope.Scope scope = getKoin().getRootScope();
            prefs = LazyKt.lazy(new PrefsProvider(scope, null, null));
        }

        @Override
        public org.koin.core.Koin getKoin() {
            return KoinComponent.DefaultImpls.getKoin(this);
        }

        public final WidgetPreferences getPrefs() {
            return (WidgetPreferences) prefs.getValue();
        }
    }
}
