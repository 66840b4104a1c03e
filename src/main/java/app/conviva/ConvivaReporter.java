/*
 * Reporter contract built on ReportListener. A DRM report arriving through onReport is forwarded
 * unchanged to reportWidevineFallback. An implementation therefore supplies reportWidevineFallback
 * and the session methods, and needs no override of onReport.
 */
package app.conviva;

import app.conviva2.ConvivaCustomInfo;
import app.conviva2.ConvivaDeviceInfo;
import app.conviva2.ConvivaPlaybackEvent;
import app.conviva2.ConvivaSettingsInfo;
import app.viper.core.ReportListener;

/**
 * The analytics session reporter that AnalyticsPlugin drives and ConvivaTracker implements. It is
 * also bound as the DRM fallback ReportListener, whose reports become Widevine fallback events.
 */
public interface ConvivaReporter extends ReportListener {
    /**
     * Passes the error code, message and DRM security level through in the same order, with no
     * filtering or mapping.
     */
    @Override
    default void onReport(int errorCode, String errorMessage, String drmSecurityLevel) {
        reportWidevineFallback(errorCode, errorMessage, drmSecurityLevel);
    }

    /**
     * Takes only device and settings info; content info arrives separately through
     * updateCustomInfo.
     */
    void startSession(ConvivaDeviceInfo convivaDeviceInfo, ConvivaSettingsInfo convivaSettingsInfo);

    void updateDeviceInfo(ConvivaDeviceInfo convivaDeviceInfo);

    void updateCustomInfo(ConvivaCustomInfo convivaCustomInfo);

    void setAssetName(String assetName);

    void setViewerId(String viewerId);

    void setCustomTag(String customTag);

    void reportEvent(ConvivaPlaybackEvent conviva);

    void reportFailure(String errorMessage);

    void reportAppEvent(String eventName);

    void reportWidevineFallback(int errorCode, String errorMessage, String drmSecurityLevel);

    void reportUserWaitStarted();

    void reportUserWaitEnded();

    void reportFrameRate(int fps);

    void onAppBackgrounded();

    void onAppForegrounded();

    void endPlayback();

    void release();
}
