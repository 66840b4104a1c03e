package app.download3;

import android.content.Context;

import com.briridor.common.utility.InterfaceSingeltonHolder;

import kotlin.Unit;

import eventrepository.SettingsRepositoryImpl;

import settings.Preferences;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public interface DownloadManager {

    /**
     * Every caller of Companion gets this same holder object.
     */
    public final static DownloadManagerHolder Companion = DownloadManagerHolder.INSTANCE;

    /** The same holder, under the name some callers use. */
    public final static DownloadManagerHolder instance = DownloadManagerHolder.INSTANCE;

    /** The shared settings store, created from the context on first use. */
    static DownloadManager forContext(Context context) {
        return Companion.getInstance(context);
    }

    /** The shared settings store; throws until it was created from a context. */
    static DownloadManager getInstance() {
        return Companion.getDefault();
    }

    /**
     * objectId is a long, unlike the string ids taken by removeEntry and scheduleDownload.
     */
    void enqueue(String url, String name, String path, String wwwName, long objectId);

    void setOnReady(Function0<Unit> callback);

    void setRetryCount(int count);

    void setMaxSize(long size);

    void removeEntry(String id);

    void deleteByUrl(String url);

    void setDataStore(Preferences store);

    /** Stores a new device id in the server settings. */
    void setBaseUrl(String deviceId);

    void setTimeout(long timeout);

    Preferences getDataStore();

    String getSetting(String key);

    void setPriority(int priority);

    void setWifiOnly(boolean wifiOnly);

    void setLimit(int count, long value);

    void setOnComplete(Function0<Unit> callback);

    /**
     * The listener receives progress as an Integer and returns Unit.
     */
    void setProgressListener(Function1<? super Integer, Unit> callback);

    void setCredentials(String user, String password);

    /** A registry value, as {@link #getSetting}. */
    default String getCredentials(String key) {
        return getSetting(key);
    }

    /** Stores the push notification token (see {@link #deleteByUrl}). */
    default void setPushToken(String token) {
        deleteByUrl(token);
    }

    long getTotalBytes();

    void setHeader(String name, String value);

    void setUserAgent(String userAgent);

    String getUserAgent();

    void scheduleDownload(boolean flag, String id, long time);

    void start();

    String readSetting(DownloadManager store, String key);

    String readSettingFrom(DownloadManager store, String key);

    /**
     * Built with ManagerFactory.FACTORY, which turns a Context into a new SettingsRepositoryImpl.
     */
    public static final class DownloadManagerHolder extends InterfaceSingeltonHolder<DownloadManager, Context, SettingsRepositoryImpl> {

        public static final DownloadManagerHolder INSTANCE = new DownloadManagerHolder();

        public DownloadManagerHolder() {
            super(ManagerFactory.FACTORY);
        }

        public final DownloadManager getDefault() {
            return super.getInstance();
        }

        /**
         * Rejects a null context through checkNotNullParameter before handing it to the holder.
         */
        public final DownloadManager getInstance(Context context) {
            Intrinsics.checkNotNullParameter(context, "arg");
            return super.getInstance(context);
        }

        public final DownloadManager getOrCreate(Context context) {
            return getInstance(context);
        }

    }

}
