package engine;

import android.os.Parcelable;

/**
 * Observer of the downloads requested from the download engine (Downloader.requestDownload): the
 * engine reports each update of such a download with its type (0 engine status, 2/37 progress,
 * 3 complete, ...) and its data (a Bundle holding "download_update_data"). The fast-play manager
 * and the ad media fetcher implement it.
 */
public interface EngineCallback {

    void onDownloadEvent(Downloader downloader, int type, Parcelable data);
}
