/*
 * Builds the offline-download notifications: a foreground-service notification plus completed,
 * failed and in-progress download notifications. Each build method starts from createBuilder,
 * which creates the channel through the lazily made NotificationChannelManager. Texts are then
 * looked up by key in NotificationStringsPreferences, and the small icon comes from the
 * LaunchConfig. Tap and button targets are PendingIntents: activity intents built on the
 * LaunchConfig's createIntent for play and the downloads page, and a broadcast to
 * NotificationReceiver for cancel. All of them share the flags from getPendingIntentFlags.
 */
package app.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralrevex.horizon.horizon_offline.notifications.NotificationReceiver;

import app.offline.OfflineConstants;
import app.viper.core.ActivityLaunchUtilsKt;
import app.viper.core.LaunchConfig;

import kotlin.Lazy;
import kotlin.LazyKt;

import androidx.core.app.NotificationCompat;

import java.util.Arrays;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class NotificationFactory {

    /**
     * Supplies the base launch intent and the resource ids passed to getString and setSmallIcon.
     */
    public final LaunchConfig resourceProvider;

    public final Context context;

    /**
     * Source of every text shown in these notifications; a key with no stored value yields an
     * empty string.
     */
    public final NotificationStringsPreferences preferences;

    /**
     * Holds the NotificationChannelManager, created on the first getChannels call rather than in
     * the constructor; Kotlin's lazy builds it at most once, even with concurrent callers.
     */
    public final Lazy channelsLazy;

    public NotificationFactory(Context context, LaunchConfig appResourceProvider, NotificationStringsPreferences nsp) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appResourceProvider, "appResourceProvider");
        Intrinsics.checkNotNullParameter(nsp, "notificationStringsPreferences");
        this.context = context;
        this.resourceProvider = appResourceProvider;
        this.preferences = nsp;
        // Captures the constructor's context, so the manager is built against the same Context the
        // factory holds.
        final class ChannelManagerSupplier extends Lambda<NotificationChannelManager> implements Function0<NotificationChannelManager> {
            public ChannelManagerSupplier() {
                super(0);
            }

            @Override
            public final NotificationChannelManager invoke() {
                return new NotificationChannelManager(context);
            }
        }
        this.channelsLazy = LazyKt.lazy(new ChannelManagerSupplier());
    }

    /**
     * Used for the foreground service; unlike the download notifications it has no content intent
     * and no action buttons.
     */
    public Notification buildForegroundNotification() {
        NotificationCompat.Builder foregroundNotification = createBuilder("OfflineForegroungNotificationChannel");
        foregroundNotification.setContentTitle(context.getString(this.resourceProvider.getIconRes()));
        foregroundNotification.setContentText(this.preferences.getString("ovEngineIsWorking"));
        // Replaces the PRIORITY_LOW that createBuilder already passed to setPriority.
        foregroundNotification.setPriority(NotificationCompat.PRIORITY_MIN);
        foregroundNotification.setAutoCancel(true);
        foregroundNotification.setSmallIcon(this.resourceProvider.getPriority());
        foregroundNotification.setOnlyAlertOnce(true);
        Notification build = foregroundNotification.build();
        Intrinsics.checkNotNullExpressionValue(build, "build(...)");
        return build;
    }

    public Notification buildDownloadCompletedNotification(String assetId, String assetTitle) {
        Intrinsics.checkNotNullParameter(assetId, "assetId");
        Intrinsics.checkNotNullParameter(assetTitle, "assetTitle");
        // Grouped under a fixed group key so several completed downloads can be bundled; Play is
        // added before View downloads, which sets the order of the buttons.
        NotificationCompat.Builder downloadCompletedNotification = createBuilder("OfflineNotificationChannel")
                .setContentTitle(this.preferences.getString("ovDownloadCompleted"))
                .setContentText(assetTitle)
                .setAutoCancel(true)
                .setSmallIcon(this.resourceProvider.getPriority())
                .setGroup("com.ralrevex.horizon.DOWNLOADED");
        addPlayAction(downloadCompletedNotification, assetId);
        addDownloadsAction(downloadCompletedNotification);
        Notification build = downloadCompletedNotification.build();
        Intrinsics.checkNotNullExpressionValue(build, "build(...)");
        return build;
    }

    public Notification buildDownloadFailedNotification(String assetTitle) {
        Intrinsics.checkNotNullParameter(assetTitle, "assetTitle");
        NotificationCompat.Builder downloadFailedNotification = createBuilder("OfflineNotificationChannel")
                .setContentTitle(this.preferences.getString("ovAssetDownloadFailedHeader"));
        // Fills the stored template with the asset title as its only argument, e.g. a template "%s
        // failed" with "Movie" gives "Movie failed"; a template that needs a second argument makes
        // String.format throw.
        String format = String.format(this.preferences.getString("ovDownloadNotificationDownloadFailedMessage"), Arrays.copyOf(new Object[]{assetTitle}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
        // Tapping the body opens the downloads page; this notification has no action buttons.
        downloadFailedNotification
                .setContentText(format)
                .setAutoCancel(true)
                .setSmallIcon(this.resourceProvider.getPriority())
                .setContentIntent(openDownloadsPendingIntent(context));
        Notification build = downloadFailedNotification.build();
        Intrinsics.checkNotNullExpressionValue(build, "build(...)");
        return build;
    }

    public Notification buildDownloadProgressNotification(String assetId, String assetTitle, int progressPercentage) {
        Intrinsics.checkNotNullParameter(assetId, "assetId");
        Intrinsics.checkNotNullParameter(assetTitle, "assetTitle");
        // A determinate bar out of 100, so a progressPercentage of 42 fills 42 percent; it is
        // rebuilt with a new value for each progress update.
        NotificationCompat.Builder downloadProgressNotification = createBuilder("OfflineNotificationChannel")
                .setContentTitle(this.preferences.getString("ovDownloadTileDownloadDownloading"))
                .setContentText(assetTitle)
                .setProgress(100, progressPercentage, false)
                .setAutoCancel(false)
                .setSmallIcon(this.resourceProvider.getPriority());
        // No content intent is set, so the Cancel and View downloads buttons are the only targets
        // this notification offers.
        addCancelAction(downloadProgressNotification, assetId);
        addDownloadsAction(downloadProgressNotification);
        Notification build = downloadProgressNotification.build();
        Intrinsics.checkNotNullExpressionValue(build, "build(...)");
        return build;
    }

    /**
     * The channel is created before the builder is given its id. Every builder starts with
     * setPriority(PRIORITY_LOW) and setOnlyAlertOnce(true), and callers may override these.
     */
    public NotificationCompat.Builder createBuilder(String channelId) {
        getChannels().createChannel(channelId);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, channelId);
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        builder.setOnlyAlertOnce(true);
        return builder;
    }

    public NotificationCompat.Builder addDownloadsAction(NotificationCompat.Builder builder) {
        // Uses request code 0 and the same downloads-page intent as openDownloadsPendingIntent, so
        // both resolve to one shared PendingIntent.
        NotificationCompat.Builder downloadsAction = builder.addAction(0, this.preferences.getString("ovViewDownloadsAction"), PendingIntent.getActivity(this.context, 0, downloadsPageIntent(), getPendingIntentFlags(), ActivityLaunchUtilsKt.createBasicOptions()));
        Intrinsics.checkNotNullExpressionValue(downloadsAction, "addAction(...)");
        return downloadsAction;
    }

    public Intent downloadsPageIntent() {
        // The base launch intent from LaunchConfig, marked with ACTION_OPEN_DOWNLOAD_PAGE;
        // playIntent builds on the same base with a different action.
        Intent intentAction = this.resourceProvider.createIntent().setAction("ACTION_OPEN_DOWNLOAD_PAGE");
        Intrinsics.checkNotNullExpressionValue(intentAction, "setAction(...)");
        return intentAction;
    }

    public NotificationCompat.Builder addCancelAction(NotificationCompat.Builder builder, String assetId) {
        NotificationCompat.Builder addCancelAction = builder.addAction(0, this.preferences.getString("ovToolbarCancelButton"), cancelPendingIntent(this.context, assetId));
        Intrinsics.checkNotNullExpressionValue(addCancelAction, "addAction(...)");
        return addCancelAction;
    }

    public NotificationCompat.Builder addPlayAction(NotificationCompat.Builder builder, String assetId) {
        NotificationCompat.Builder playAction = builder.addAction(0, this.preferences.getString("ovPlayAction"), playActionPendingIntent(assetId));
        Intrinsics.checkNotNullExpressionValue(playAction, "addAction(...)");
        return playAction;
    }

    public NotificationChannelManager getChannels() {
        // The first call resolves the lazy and creates the manager; later calls return that same
        // instance.
        return (NotificationChannelManager) this.channelsLazy.getValue();
    }

    public PendingIntent playActionPendingIntent(String assetId) {
        // PendingIntents match on action, component and request code, not extras. The request code
        // is taken from the asset id, so each asset keeps its own PendingIntent and EXTRA_ASSET_ID.
        return PendingIntent.getActivity(this.context, assetId.hashCode(), playIntent(assetId), getPendingIntentFlags(), ActivityLaunchUtilsKt.createBasicOptions());
    }

    public PendingIntent cancelPendingIntent(Context context, String assetId) {
        // An explicit component means the broadcast reaches only NotificationReceiver. Being a
        // broadcast, it never matches the activity PendingIntents. The request code is taken from
        // the asset id, so each asset keeps its own PendingIntent and EXTRA_ASSET_ID.
        Intent intent = new Intent(context, (Class<?>) NotificationReceiver.class);
        intent.setAction(OfflineConstants.INSTANCE.getDeleteAssetAction());
        intent.putExtra("EXTRA_ASSET_ID", assetId);
        return PendingIntent.getBroadcast(context, assetId.hashCode(), intent, getPendingIntentFlags());
    }

    public PendingIntent openDownloadsPendingIntent(Context context) {
        return PendingIntent.getActivity(context, 0, downloadsPageIntent(), getPendingIntentFlags(), ActivityLaunchUtilsKt.createBasicOptions());
    }

    /**
     * Carries the asset id that the per-asset request code in playActionPendingIntent keeps apart,
     * plus a notification id fixed at 11 for every asset.
     */
    public Intent playIntent(String assetId) {
        Intent intent = this.resourceProvider.createIntent();
        intent.setAction("ACTION_PLAY_ASSET");
        intent.putExtra("EXTRA_ASSET_ID", assetId);
        intent.putExtra("EXTRA_NOTIFICATION_ID", 11);
        return intent;
    }

    public int getPendingIntentFlags() {
        // FLAG_UPDATE_CURRENT is passed to addMutableFlag as the base flags.
        return ActivityLaunchUtilsKt.addMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
