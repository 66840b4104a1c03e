package app.download3;

import android.content.Context;

import com.briridor.common.utility.InterfaceSingeltonHolder;

import core.types.q_2;

import eventrepository.SettingsRepositoryImpl;

import settings.Preferences;

import pu.a_2;
import pu.l_2;

import qu.k_2;

public interface DownloadManager {

    /**
     * Every caller of Companion gets this same holder object.
     */
    public final static DownloadManagerHolder Companion = DownloadManagerHolder.INSTANCE;

    /**
     * objectId is a long, unlike the string ids taken by removeEntry and scheduleDownload.
     */
    void enqueue(String url, String name, String path, String wwwName, long objectId);

    void setOnReady(a_2<q_2> callback);

    void setRetryCount(int count);

    void setMaxSize(long size);

    void removeEntry(String id);

    void deleteByUrl(String url);

    void setDataStore(Preferences store);

    void setTimeout(long timeout);

    Preferences getDataStore();

    String getSetting(String key);

    void setPriority(int priority);

    void setWifiOnly(boolean wifiOnly);

    void setLimit(int count, long value);

    void setOnComplete(a_2<q_2> callback);

    /**
     * The listener receives progress as an Integer and returns q_2.
     */
    void setProgressListener(l_2<? super Integer, q_2> callback);

    void setCredentials(String user, String password);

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
            return super.a();
        }

        /**
         * Rejects a null context through k_2.f before handing it to the holder.
         */
        public final DownloadManager getInstance(Context arg) {
            k_2.f(arg, "arg");
            return super.b(arg);
        }

    }

}
