/*
 * Shows the shared media player in a picture-in-picture window and hands control back to the main
 * screen when that window goes away. onCreate attaches the player from PlayerHolder to the
 * layout's PlayerView and enters picture-in-picture, or finishes at once when the API level, the
 * player or the view is missing. A registered receiver lets other components close the window,
 * stop and release the player on app exit, or reattach the player. Two flags steer teardown:
 * isInPictureInPicture tracks the current mode, and restoreOnExit decides whether the main
 * activity is restored or close_and_stop is broadcast.
 */
package com.melvato.horizonx;

import android.app.PictureInPictureParams;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import be.telenet.tv.R;

import kotlin.Lazy;
import kotlin.LazyKt;

import device.DeviceUtils;

import app.metrics.MetricsReporter;

import app.viper.core.EnabledFlag;

import androidx.media3.exoplayer.ExoPlayer;

import player.PlayerHolder;

import kotlin.jvm.internal.Intrinsics;

public final class PIPActivity extends AppCompatActivity
{
    /**
     * Each is resolved through Koin on first use: playerManager to a PlayerHolder, enabledFlag to an
     * EnabledFlag, metricsReporter to a MetricsReporter.
     */
    public final Lazy playerManager = LazyKt.lazy(new PlayerManagerProvider(this, null, null));
    public final Lazy enabledFlag   = LazyKt.lazy(new DeviceInfoProvider(this, null, null));
    public final Lazy metricsReporter = LazyKt.lazy(new AppSettingsProvider(this, null, null));

    /**
     * Each accepted action ends in finish(), except when the reinitialize branch manages to
     * reattach the player. Unknown actions, and hash matches whose equals check fails, return
     * without finishing.
     */
    public final BroadcastReceiver pipControlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent != null ? intent.getAction() : null;
            if (action != null) {
                // The hashCode switch only narrows the choice; every case confirms the exact
                // string with equals before acting.
                switch (action.hashCode()) {
                    case -1440611023:
                        if (action.equals("com.melvato.horizonx.pip.close")) {
                            // Cleared so the teardown that follows finish() skips both
                            // restoreActivity() and sendCloseAndStopBroadcast().
                            restoreOnExit = false;
                            break;
                        }
                        return;
                    case -1855093085:
                        if (!action.equals("com.melvato.horizonx.pip.app_exit")) {
                            return;
                        }
                        // The player is stopped and released only when the holder is prepared and
                        // isPlaying() returns true. The activity finishes either way.
                        if (getPlayerManager().isPrepared())
                        {
                            Player player = getPlayerManager().getPlayer();
                            if (player != null && player.isPlaying()) {
                                player = getPlayerManager().getPlayer();
                                if (player != null) {
                                    player.stop();
                                }

                                Player mediaPlayer = getPlayerManager().getPlayer();
                                if (mediaPlayer != null) {
                                    mediaPlayer.release();
                                }
                            }
                        }
                        // restoreOnExit is left true here, so after finish() onDestroy still
                        // broadcasts close_and_stop while in picture-in-picture, or restores the
                        // main activity otherwise.
                        break;
                    case 1715399850:
                        if (!action.equals("com.melvato.horizonx.pip.reinitialize"))
                        {
                            return;
                        }
                        // Below API 26, or when the view or player is absent, control falls
                        // through to finish().
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
                        {

                            ExoPlayer player = getPlayerManager().getPlayer();

                            PlayerView playerView = findViewById(R.id.player_view);
                            if (playerView != null && player != null) {
                                // Reattached to the player: stay in picture-in-picture
                                playerView.setPlayer(player);
                                return;
                            }
                        }
                        break;
                    default:
                        return;
                }
                finish();
            }
        }
    };

    /**
     * The first call triggers the Koin lookup through PlayerManagerProvider; later calls return
     * the same PlayerHolder.
     */
    public final PlayerHolder getPlayerManager() {
        return (PlayerHolder) playerManager.getValue();
    }

    public final EnabledFlag getEnabledFlag() { return (EnabledFlag) enabledFlag.getValue(); }

    public final MetricsReporter getMetricsReporter() { return (MetricsReporter) metricsReporter.getValue(); }

    /**
     * Mirrors the last mode passed to onPictureInPictureModeChanged. It starts false because
     * onCreate only requests the mode.
     */
    public boolean isInPictureInPicture = false;

    /**
     * Cleared by the close action and after the first exit from picture-in-picture, so onDestroy
     * never restores a second time.
     */
    public boolean restoreOnExit = true;

    /**
     * On API 34 and above: if EnabledFlag is on, only the restore broadcast is sent; otherwise, if
     * the last configuration enables the PiP close option, only close_and_stop is sent. In every
     * other case, including every level up to 33, MainActivity is brought to the front and then
     * the restore broadcast is sent.
     */
    public final void restoreActivity() {
        boolean isPipCloseEnabled = getMetricsReporter().lastConfiguration().isAndroid14PipCloseEnabled();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            if (getEnabledFlag().getEnabled()) {
                sendRestoreBroadcast();
                return;
            } else if (isPipCloseEnabled) {
                sendCloseAndStopBroadcast();
                return;
            }
        }

        startMainActivity();

        sendRestoreBroadcast();
    }

    /**
     * setPackage limits delivery to receivers inside this app's package.
     */
    public final void sendRestoreBroadcast() {
        Intent intent = new Intent("com.melvato.horizonx.pip.restore");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Same package restriction as sendRestoreBroadcast, but with the close_and_stop action.
     */
    public final void sendCloseAndStopBroadcast() {
        Intent intent = new Intent("com.melvato.horizonx.pip.close_and_stop");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    public final void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // REORDER_TO_FRONT moves an existing MainActivity in the task to the top instead of
        // stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter("com.melvato.horizonx.pip.close");
        filter.addAction("com.melvato.horizonx.pip.reinitialize");
        filter.addAction("com.melvato.horizonx.pip.app_exit");

        // Registered before any early finish() path, so registration precedes the
        // unregisterReceiver call in onDestroy.
        DeviceUtils.registerReceiver(this, pipControlReceiver, filter);

        setContentView(R.layout.activity_pip);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            ExoPlayer player = getPlayerManager().getPlayer();
            PlayerView playerView = findViewById(R.id.player_view);
            if (player != null && playerView != null) {
                playerView.setPlayer(player);
                getPlayerManager().notifyStopped();
                enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
                return;
            }
        }
        // Reached on API 25 and below, or when the player or view is missing. onDestroy then sees
        // restoreOnExit true and isInPictureInPicture false, so it calls restoreActivity().
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (restoreOnExit) {
            if (isInPictureInPicture) {
                sendCloseAndStopBroadcast();
            } else {
                restoreActivity();
            }
        }
        unregisterReceiver(pipControlReceiver);
        // Done last so that later isPrepared() checks, such as those in onStop and the app_exit
        // branch, see false.
        getPlayerManager().setPrepared(false);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, final Configuration newConfig) {
        Intrinsics.checkNotNullParameter(newConfig, "newConfig");
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);

        this.isInPictureInPicture = isInPictureInPictureMode;
        // Prepared mirrors the mode, so onStop pauses the player and app_exit stops it only while
        // the activity is in picture-in-picture.
        getPlayerManager().setPrepared(isInPictureInPictureMode);

        // Leaving picture-in-picture restores at most once, then clears restoreOnExit so the
        // onDestroy caused by finish() does not restore again.
        if (!isInPictureInPictureMode) {
            if (restoreOnExit)
                restoreActivity();
            restoreOnExit = false;
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        final PlayerHolder playerManager = getPlayerManager();
        // pause() is called on the player only while the holder is prepared.
        if (playerManager.isPrepared()) {
            final Player player = playerManager.getPlayer();
            if (player != null)
                player.pause();
        }
    }
}
