/*
 * Declares the contract for a download component: typed events with a Bundle payload, settings,
 * lifecycle control and engine status reporting.
 */
package app.pelvara.download;

import android.os.Bundle;

import com.briridor.virtuososdk.download.VirtuosoEngineStatus;

public interface DownloadController {
    void onDownloadEvent(int downloadEventType, Bundle payload);

    void applySettings(Bundle settings);

    void start();

    void stop();

    void pause();

    void resume();

    void cancel();

    void clear();

    VirtuosoEngineStatus getStatus();
}
