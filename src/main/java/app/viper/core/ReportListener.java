/*
 * Callback receiving an error code, message and DRM security level.
 */
package app.viper.core;

public interface ReportListener {
    void onReport(int errorCode, String errorMessage, String drmSecurityLevel);
}
