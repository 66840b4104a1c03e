package engine;

/**
 * The download engine's requests to the download service: schedule the next timer message,
 * refresh the fast-play downloads, and re-read the storage state after a power change. The
 * download service implements it and passes it to the engine through
 * ServiceHelper.setQueueObserver.
 */
public interface DownloadObserver {

    void onTimerRequest();

    void onPelvaRaRequest();

    void onPowerChanged();
}
