/*
 * Coordinates volume and foreground state for the visible tracked views. register builds a
 * VolumeObserver that reports changes back here. start, which ViewRegistry calls when the first
 * view becomes visible, makes this the foreground listener, starts ForegroundDetector, resumes
 * PlaybackTracker and registers the observer. stop pauses tracking, stops the detector and
 * unregisters the observer. Volume changes are stored and pushed to each visible view, and
 * foreground changes resume or suspend playback tracking.
 */
package app.visibility;

import android.content.Context;
import android.os.Handler;

import playback.PlaybackTracker;
import tracking.ViewTracker;
import volume.VolumeChangeListener;
import ui.VolumeObserver;
import ui.VolumeObserverFactory;
import ui.VolumeRatio;
import ui.VolumeRatioFactory;

public class VisibilityManager implements VolumeChangeListener, ForegroundDetector.ForegroundListener {

    public static VisibilityManager instance;

    public static VisibilityManager getInstance() {
        if (instance == null) {
            VolumeRatioFactory ratioFactory = new VolumeRatioFactory();
            VolumeObserverFactory observerFactory = new VolumeObserverFactory();
            instance = new VisibilityManager(observerFactory, ratioFactory);
        }
        return instance;
    }

    /**
     * Last reported volume; it stays 0 until the first change arrives.
     */
    public float volume = 0;
    public VolumeObserver volumeObserver;

    public ViewRegistry viewRegistry;

    public final VolumeObserverFactory observerFactory;
    public final VolumeRatioFactory ratioFactory;

    public VisibilityManager(VolumeObserverFactory observerFactory, VolumeRatioFactory ratioFactory) {
        this.observerFactory = observerFactory;
        this.ratioFactory = ratioFactory;
    }

    @Override
    public void onVolumeChanged(float volume) {

        this.volume = volume;

        for (ViewTracker view : getViewRegistry().getVisibleViews()) {
            view.getViewAccessor().setVolume(volume);
        }
    }

    /**
     * Must run before start or stop, because both use volumeObserver directly. The no-argument
     * Handler binds to the calling thread's Looper, so call this from a thread that has one.
     */
    public void register(Context context) {
        VolumeRatio ratio = this.ratioFactory.create();
        this.volumeObserver = this.observerFactory.create(new Handler(), context, ratio, this);
    }

    public void start() {
        ForegroundDetector.getInstance().setListener(this);
        ForegroundDetector.getInstance().start();
        PlaybackTracker.getInstance().resume();
        volumeObserver.register();
    }

    /**
     * Pauses playback tracking here, whereas a move to the background only suspends it.
     */
    public void stop() {
        PlaybackTracker.getInstance().pause();
        ForegroundDetector.getInstance().stop();
        volumeObserver.unregister();
    }

    public float getVolume() {
        return volume;
    }

    /**
     * Resolved on first use so that a registry assigned to the field beforehand is kept; otherwise
     * the shared ViewRegistry is used.
     */
    public final ViewRegistry getViewRegistry() {
        if (this.viewRegistry == null) {
            this.viewRegistry = ViewRegistry.getInstance();
        }
        return this.viewRegistry;
    }

    @Override
    public void onForegroundChanged(boolean isForeground) {
        if (isForeground) {
            PlaybackTracker.getInstance().resume();
        } else {
            PlaybackTracker.getInstance().suspend();
        }
    }
}
