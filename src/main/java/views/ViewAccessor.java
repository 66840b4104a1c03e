package views;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Holds a tracked view weakly together with the foreground state and the volume ratio last
 * reported for it.
 */
public class ViewAccessor {

    public final WeakReference<View> viewRef;
    public boolean foreground = true;
    public float volume;

    public ViewAccessor(View view) {
        this.viewRef = new WeakReference<>(view);
    }

    public View getView() {
        return viewRef.get();
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public boolean isForeground() {
        return foreground;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }
}
