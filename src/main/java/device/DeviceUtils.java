package device;

import android.app.UiModeManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * Device capabilities the app branches on (TV / Fire TV / set-top box, HDMI audio, offline
 * downloads, widgets, notifications) and receiver registration. The one class for the names
 * device.DeviceUtils, utils.DeviceUtils, util.DeviceUtils and the app.device helpers.
 */
public final class DeviceUtils {

    private static final String FEATURE_FIRE_TV = "amazon.hardware.fire_tv";
    private static final String FEATURE_HDMI_CEC = "android.hardware.hdmi.cec";

    private DeviceUtils() {
    }

    public static boolean isFireTv(Context context) {
        return context.getPackageManager().hasSystemFeature(FEATURE_FIRE_TV)
                || (Build.MODEL != null && Build.MODEL.startsWith("AFT"));
    }

    public static boolean isAndroidTv(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true;
        }
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    public static boolean isTv(Context context) {
        return isAndroidTv(context) || isFireTv(context);
    }

    public static boolean isTvDevice(Context context) {
        return isTv(context);
    }

    /** A TV device that is an HDMI source (it drives a screen over HDMI-CEC). */
    public static boolean isSetTopBox(Context context) {
        return isTv(context) && context.getPackageManager().hasSystemFeature(FEATURE_HDMI_CEC);
    }

    /** Whether audio can leave the device over HDMI, so HDMI_AUDIO_PLUG broadcasts matter. */
    public static boolean supportsHdmiAudio(Context context) {
        return isTv(context) || context.getPackageManager().hasSystemFeature(FEATURE_HDMI_CEC);
    }

    public static boolean isHdmiAudioConnected(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return false;
        }
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            int type = device.getType();
            if (type == AudioDeviceInfo.TYPE_HDMI || type == AudioDeviceInfo.TYPE_HDMI_ARC
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && type == AudioDeviceInfo.TYPE_HDMI_EARC)) {
                return true;
            }
        }
        return false;
    }

    /** Offline downloads are offered on phones and tablets, not on TV devices. */
    public static boolean isOfflineEnabled(Context context) {
        return !isTv(context);
    }

    /** Home-screen widgets exist only on devices with an app-widget host (not TVs). */
    public static boolean isSupported(Context context) {
        return !isTv(context)
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_APP_WIDGETS)
                && AppWidgetManager.getInstance(context) != null;
    }

    public static boolean isNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Registers a receiver for this app's own and the system's broadcasts; not exported, as
     * Android 14 requires a flag for runtime receivers.
     */
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        return ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public static Intent registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        return registerReceiver(context, receiver, filter);
    }
}
