/*
 * Extends the SDK asset with mutable download bookkeeping for a downloader to update: retries,
 * progress, status, pause and delete flags, sizes, rate and timestamps. Identity and sequence come
 * from AssetIdentifier, and the state can be exported as ContentValues.
 */
package download.service;

import android.content.ContentValues;

import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.IAssetPermission;

public interface DownloadAsset extends IAsset, AssetIdentifier {

    boolean isDeleted();

    void setPermission(IAssetPermission permission);

    long getTimeStamp();

    int getState();

    int getStartCount();

    boolean isPaused();

    /**
     * This is the retry ceiling. The current retry count can be set through setRetries but cannot
     * be read back through this interface.
     */
    int getMaxRetries();

    void setRetries(int retries);

    void setLastUpdate(long timeStamp);

    void setErrorCode(int errorCode);

    void setMaxRetries(int maxRetries);

    void setProgress(int progress);

    void setStartCount(int startCount);

    void setStatus(int status);

    void setTimeStamp(long timeStamp);

    /** The permission code of the last queue request (-1 when none). */
    int getHttpStatus();

    void setDeleted(boolean deleted);

    void setDuration(double duration);

    void setDownloadCount(int downloadCount);

    void setFilePath(String path);

    void setPaused(boolean paused);

    void setRate(double rate);

    void setSize(long size);

    void setSpeed(double rate);

    String getFileName();

    /** The serialized permission response (stored as downloadPermissionResponse). */
    String getUrl2();

    /**
     * Returns the asset's fields as column and value pairs suited to a database row.
     */
    ContentValues toContentValues();

    boolean isDownloadable();

    int getKind();

    long getDownloadedBytes();

    int getCount();

    boolean isReady();
}
