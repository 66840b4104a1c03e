/*
 * Handles service-start broadcasts for the download engine. onReceive first creates two
 * notification channels, then forwards to the superclass only when OfflinePreferences reports the
 * engine as started. The preferences come through two lazy layers: engineStateLazy reads from a
 * lazily built EngineStateHolder, which resolves OfflinePreferences from the Koin root scope. The
 * first onReceive therefore triggers the Koin lookup. createNotification builds and initializes a
 * new ServiceForegroundNotificationProvider on every call.
 */
package com.ralrevex.horizon.horizon_offline.receiver;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.briridor.virtuososdk.service.VirtuosoServiceStarter;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import app.notifications.NotificationChannelManager;

import app.offline.DebugInfo;

import app.preferences.OfflinePreferences;
import org.koin.core.KoinComponent;
import org.koin.core.scope.Scope;
import org.koin.core.Koin;


public final class VirtuosoServiceStarterImpl extends VirtuosoServiceStarter
{
    /**
     * The holder and its Koin lookup are created only on the first getHolder call, which comes
     * from engineStateLazy.
     */
    public final Lazy holderLazy = LazyKt.lazy(new Function0<VirtuosoServiceStarterImpl.EngineStateHolder>()
    {
        @Override
        public final VirtuosoServiceStarterImpl.EngineStateHolder invoke()
        {
            return new VirtuosoServiceStarterImpl.EngineStateHolder();
        }
    });

    /**
     * Caches the holder's resolved preferences, so later getEngineState calls skip the holder.
     */
    public final Lazy engineStateLazy = LazyKt.lazy(new Function0<OfflinePreferences>()
    {
        @Override
        public final OfflinePreferences invoke()
        {
            return getHolder().getEngineState();
        }
    });

    public final VirtuosoServiceStarterImpl.EngineStateHolder getHolder()
    {
        return (VirtuosoServiceStarterImpl.EngineStateHolder) holderLazy.getValue();
    }

    @Override
    public Notification createNotification(Context context, Intent intent)
    {
        ServiceForegroundNotificationProvider forNotificationProvider = new ServiceForegroundNotificationProvider();
        forNotificationProvider.initialize(context);
        // Because the asset is null, the provider returns its default foreground notification
        // whatever the intent action is.
        return forNotificationProvider.getForegroundServiceNotification(context, null, intent);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        new StringBuilder()
                .append("VirtuosoServiceStarterImpl.onReceive ")
                .append("isEngineStarted: ")
                .append(getEngineState().isEngineStarted())
                .append(' ')
                .append(intent != null ? intent.getAction() : null)
                .append(' ')
                .append(DebugInfo.describe());

        deleteLegacyChannels(context);

        // When the engine is not started, the broadcast ends after channel creation and the
        // superclass never sees it.
        if (getEngineState().isEngineStarted())
        {
            super.onReceive(context, intent);
        }
    }

    public final void deleteLegacyChannels(Context context)
    {
        // A null context skips channel creation entirely.
        if (context != null)
        {
            NotificationChannelManager channelManager = new NotificationChannelManager(context);
            channelManager.createChannel("OfflineForegroungNotificationChannel");
            channelManager.createChannel("OfflineNotificationChannel");
        }
    }

    public final OfflinePreferences getEngineState()
    {
        return (OfflinePreferences) engineStateLazy.getValue();
    }

    public final class EngineStateHolder implements KoinComponent
    {
        public final Lazy stateLazy;

        /**
         * Uses the holder's own KoinComponent getKoin for the root scope; the actual lookup waits
         * until getEngineState reads stateLazy.
         */
        public EngineStateHolder()
        {
            Scope scope = VirtuosoServiceStarterImpl.EngineStateHolder
                    .this.getKoin().getRootScope();
            stateLazy = LazyKt.lazy(new EngineStateLazy(scope, null, null));
        }

        public final OfflinePreferences getEngineState()
        {
            return (OfflinePreferences) stateLazy.getValue();
        }

        @Override
        public Koin getKoin()
        {
            return KoinComponent.DefaultImpls.getKoin(this);
        }
    }
}
