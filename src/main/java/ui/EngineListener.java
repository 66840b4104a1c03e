package ui;

/**
 * Receives the music-stream volume ratio (0..1) from a VolumeObserver.
 */
public interface EngineListener {
    void onVolumeChanged(float volume);
}
