package com.melvato.horizonx.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import core.types.f_2;
import core.types.g_2;

import device.DeviceUtils;

import java.util.Objects;

import app.widget2.WidgetPreferences;

import qu.k_2;
import qu.l_2;

import yv.c_2;

/**
 * After boot, re-enqueues periodic widget updates. This happens only on devices where
 * DeviceUtils.isSupported returns true.
 */
public final class WidgetsRebootBroadcastReceiver extends BroadcastReceiver {
    public final f_2 prefsComponent;

    public WidgetsRebootBroadcastReceiver() {
        // Creates the Koin-backed preferences holder on first use
        final class PrefsComponentFactory extends l_2<PrefsComponent> implements pu.a_2<PrefsComponent> {
            public PrefsComponentFactory() {
                super(0);
            }

            @Override
            public final PrefsComponent e() {
                return new PrefsComponent();
            }
        }
        prefsComponent = g_2.b(new PrefsComponentFactory());
    }

    public final PrefsComponent getPrefsComponent() {
        return (PrefsComponent) prefsComponent.getValue();
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        k_2.f(context, "context");
        k_2.f(intent, "intent");
        new StringBuilder().append("WidgetsRebootBroadcastReceiver.onReceive() action = ").append(intent.getAction());
        if (DeviceUtils.isSupported(context)) {
            // Any action other than BOOT_COMPLETED is ignored. enqueueWidgetUpdates schedules
            // nothing unless a widget has been added.
            if (intent.getAction() != null && Objects.equals(intent.getAction(), "android.intent.action.BOOT_COMPLETED")) {
                WidgetUtils.INSTANCE.enqueueWidgetUpdates(context, getPrefsComponent().getPrefs());
            }
        }
    }

    /**
     * Supplies WidgetPreferences through PrefsProvider, using the scope taken from getKoin().b().
     */
    public final class PrefsComponent implements c_2 {
        public final f_2 prefs;

        public PrefsComponent() {
            hw.a_2 scope = getKoin().b();
            prefs = g_2.b(new PrefsProvider(scope, null, null));
        }

        @Override
        public yv.a_2 getKoin() {
            return c_2.a_2.a(this);
        }

        public final WidgetPreferences getPrefs() {
            return (WidgetPreferences) prefs.getValue();
        }
    }
}
