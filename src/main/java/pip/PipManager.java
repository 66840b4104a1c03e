package pip;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.ref.WeakReference;

/**
 * Prepares the host activity for picture-in-picture (bound in Koin, started by MainActivity when
 * no HDMI sink is connected). PiP itself is entered by PIPActivity on the pip.start broadcast.
 */
public final class PipManager {

    private final Context context;
    private WeakReference<Activity> host = new WeakReference<>(null);
    private boolean started;

    public PipManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
    }

    public void start(Activity activity) {
        if (!isSupported()) {
            return;
        }
        host = new WeakReference<>(activity);
        // The Flutter host does not enter PiP by itself; PIPActivity does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            activity.setPictureInPictureParams(new PictureInPictureParams.Builder().setAutoEnterEnabled(false).build());
        }
        started = true;
    }

    public void stop() {
        host.clear();
        started = false;
    }

    public boolean isStarted() {
        return started && host.get() != null;
    }
}
