/*
 * Builds the notification shown while the download service runs in the foreground. The constructor
 * prepares lazy Koin lookups of NotificationStringsPreferences and LaunchConfig from the root
 * scope. initialize resolves both into a NotificationFactory and creates a channel manager, so it
 * must run before getForegroundServiceNotification or either create method. Start or update
 * download intents that carry an asset get a progress notification. Any other intent, or a null
 * result, falls back to the generic foreground notification.
 */
package com.ralrevex.horizon.horizon_offline.receiver;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.IForegroundNotificationProvider;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

import app.viper.core.LaunchConfig;

import app.notifications.NotificationChannelManager;
import app.notifications.NotificationFactory;
import app.notifications.NotificationStringsPreferences;

import app.offline.AssetMetadata;
import app.offline.DebugInfo;
import app.offline.OfflineConstants;
import org.koin.core.scope.Scope;
import org.koin.core.KoinComponent;
import org.koin.core.Koin;


public final class ServiceForegroundNotificationProvider implements IForegroundNotificationProvider, KoinComponent
{
    /**
     * The lazies are created in the constructor, but Koin resolves them only on the first
     * getValue, which happens in initialize.
     */
    public final Lazy factoryLazy;
    public final Lazy helperLazy;
    /**
     * Null until initialize runs; calling the create methods earlier fails on notificationFactory.
     */
    public NotificationFactory notificationFactory;
    public NotificationChannelManager channelManager;

    public ServiceForegroundNotificationProvider()
    {
        Scope factoryScope = getKoin().getRootScope();
        factoryLazy = LazyKt.lazy(new FactoryLazy(factoryScope, null, null));
        Scope helperScope = getKoin().getRootScope();
        helperLazy = LazyKt.lazy(new HelperLazy(helperScope, null, null));
    }

    @Override
    public boolean handlesIntent(Context context,
                     Intent intent)
    {
        // A null intent gives a null action, and Intrinsics.areEqual is null-safe, so the result
        // is false rather than an exception.
        String action = intent != null ? intent.getAction() : null;

        return Intrinsics.areEqual(action, OfflineConstants.OfflineIntents.INSTANCE.getDownloadStartNotification())
                || Intrinsics.areEqual(action, OfflineConstants.OfflineIntents.INSTANCE.getDownloadUpdateNotification());
    }

    @Override
    public void initialize(Context context)
    {
        // getHelper and getFactory are the first reads of the lazies, so the Koin lookups happen
        // here.
        notificationFactory = new NotificationFactory(context,
                getHelper(),
                getFactory());
        channelManager = new NotificationChannelManager(context);
    }

    @Override
    public void setExistingNotificationForReuse(Notification notification)
    {
        new StringBuilder("ServiceForegroundNotificationProvider.setExistingNotificationForReuse() called with: notification = ")
                .append(notification);
    }

    @Override
    public Notification getForegroundServiceNotification(Context context,
                                                         IAsset asset,
                                                         Intent intent)
    {
        new StringBuilder("ServiceForegroundNotificationProvider.getForegroundServiceNotification ")
                .append("intent: ")
                .append(intent != null ? intent.getAction() : null)
                .append(" asset: ")
                .append(asset != null ? asset.getAssetId() : null)
                .append(' ')
                .append(DebugInfo.describe());

        String action = intent != null ? intent.getAction() : null;
        Notification notification;

        // Same two actions as handlesIntent; for example, a start action with a null asset enters
        // this branch, but createAssetNotification returns null.
        if (Intrinsics.areEqual(action, OfflineConstants.OfflineIntents.INSTANCE.getDownloadStartNotification())
                || Intrinsics.areEqual(action, OfflineConstants.OfflineIntents.INSTANCE.getDownloadUpdateNotification()))
        {
            notification = createAssetNotification(asset);
        }
        else
        {
            notification = createDefaultNotification();
        }

        // The null fallback covers a missing asset and a factory that builds no progress
        // notification.
        return notification == null
                ? createDefaultNotification()
                : notification;
    }

    public final Notification createDefaultNotification()
    {
        return notificationFactory.buildForegroundNotification();
    }

    public final Notification createAssetNotification(IAsset asset)
    {
        Notification notification = null;

        if (asset != null)
        {
            AssetMetadata metadata = new AssetMetadata(asset);
            String assetKey = asset.getAssetId();
            // A missing asset id becomes an empty key; the title and progress come from
            // AssetMetadata wrapped around the asset.
            notification = notificationFactory.buildDownloadProgressNotification(assetKey != null
                            ? assetKey
                            : "",
                    metadata.getTitle(),
                    metadata.getProgressPercent());
        }

        return notification;
    }

    public final NotificationStringsPreferences getFactory()
    {
        return (NotificationStringsPreferences) factoryLazy.getValue();
    }

    @Override
    public Koin getKoin()
    {
        // The default KoinComponent implementation uses the global Koin instance, so Koin must be
        // started before the constructor runs, since the constructor calls this.
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    public final LaunchConfig getHelper()
    {
        return (LaunchConfig) helperLazy.getValue();
    }
}
