package app.viper.core;

/**
 * Callback receiving one int and two strings per report.
 */
public interface ReportListener {
    void onReport(int i1, String string, String string2);
}
