package engine;

import future.ResultFuture;

/**
 * The manager of the fast-play (pelvara) downloads that run beside the main download queue: it
 * looks for new fast-play items and hands them to the downloader.
 */
public interface FastPlayManager {

    /** Looks for new fast-play items now. */
    void newItem();

    /** Looks for new fast-play items; the future is completed when they have been handed over. */
    void newItem(ResultFuture<Boolean> future);
}
