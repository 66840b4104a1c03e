/*
 * Flattens a session's device and content metadata into a string-keyed map of analytics
 * attributes. buildAnalyticsParams reads both parts from the ConvivaSessionInfo, where the
 * session, its device part or its content part may each be null, and sets each attribute from the
 * matching getter or from a fixed constant. An Android ID is added only for opted-in devices.
 * Every entry that is null, empty or the text "null" is then removed, so absent data leaves its
 * key out rather than sending a blank value.
 */
package app.parsing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import app.conviva2.ConvivaCustomInfo;
import app.conviva2.ConvivaDeviceInfo;
import app.conviva2.ConvivaSessionInfo;

/**
 * Holds no fields, so one instance can serve any number of calls; each call builds and returns a
 * new map.
 */
public final class AnalyticsParams {

    /**
     * Suppresses the lint warning about reading a hardware identifier, which the opted-in branch
     * does through Settings.Secure; the context is touched only on that branch.
     */
    @SuppressLint("HardwareIds")
    public Map<String, Object> buildAnalyticsParams(Context context, ConvivaSessionInfo sessionInfo) {
        // The content part is read once here, while the device part is fetched again for each
        // attribute below through the reused deviceInfo variable. Each lookup is guarded, so a
        // null session or a null device part gives a null value instead of an exception.
        ConvivaCustomInfo contentInfo = sessionInfo != null ? sessionInfo.getContentInfo() : null;
        ConvivaDeviceInfo deviceInfo;
        // mutableMapOf returns a LinkedHashMap, so insertion order is kept and the result lists
        // attributes in the order written here. Values are Strings, and nulls are allowed at this
        // stage because the filter below removes them.
        Map<String, String> rawParams = MapsKt.mutableMapOf(
                TuplesKt.to("streamType", sessionInfo != null && (deviceInfo = sessionInfo.getDeviceInfo()) != null ? deviceInfo.getStreamType() : null),
                TuplesKt.to("appVersion", sessionInfo != null && (deviceInfo = sessionInfo.getDeviceInfo()) != null ? deviceInfo.getAppVersion() : null),
                TuplesKt.to("playerVersion", "1.2.0"),
                TuplesKt.to("affiliate", sessionInfo != null && (deviceInfo = sessionInfo.getDeviceInfo()) != null ? deviceInfo.getAffiliate() : null),
                TuplesKt.to("adult", String.valueOf(contentInfo != null ? contentInfo.getAdult() : null)),
                TuplesKt.to("backofficeLocation", contentInfo != null ? contentInfo.getBackofficeLocation() : null),
                TuplesKt.to("contentId", contentInfo != null ? contentInfo.getContentId() : null),
                TuplesKt.to("contentType", contentInfo != null ? contentInfo.getContentType() : null),
                TuplesKt.to("genre", contentInfo != null ? contentInfo.getGenre() : null),
                TuplesKt.to("pinAge", contentInfo != null ? contentInfo.getPinAge() : null),
                TuplesKt.to("pinEntered", contentInfo != null ? contentInfo.getPinEntered() : null),
                TuplesKt.to("vodType", contentInfo != null ? contentInfo.getVodType() : null),
                TuplesKt.to("category", contentInfo != null ? contentInfo.getCategory() : null),
                TuplesKt.to("episodeName", contentInfo != null ? contentInfo.getEpisodeName() : null),
                TuplesKt.to("episodeNumber", contentInfo != null ? contentInfo.getEpisodeNumber() : null),
                TuplesKt.to("season", contentInfo != null ? contentInfo.getSeason() : null),
                TuplesKt.to("show", contentInfo != null ? contentInfo.getShow() : null),
                TuplesKt.to("contentProvider", contentInfo != null ? contentInfo.getContentProvider() : null),
                TuplesKt.to("contentProviderName", contentInfo != null ? contentInfo.getContentProviderName() : null),
                TuplesKt.to("displayProvider", contentInfo != null ? contentInfo.getDisplayProvider() : null),
                TuplesKt.to("displayProviderName", contentInfo != null ? contentInfo.getDisplayProviderName() : null),
                TuplesKt.to("channel", contentInfo != null ? contentInfo.getChannel() : null),
                TuplesKt.to("boxType", sessionInfo != null && (deviceInfo = sessionInfo.getDeviceInfo()) != null ? deviceInfo.getBoxType() : null),
                TuplesKt.to("networkType", sessionInfo != null && (deviceInfo = sessionInfo.getDeviceInfo()) != null ? deviceInfo.getNetworkType() : null),
                TuplesKt.to("customerType", sessionInfo != null && (deviceInfo = sessionInfo.getDeviceInfo()) != null ? deviceInfo.getCustomerType() : null),
                TuplesKt.to("streamingProtocol", "DASH Widevine"),
                TuplesKt.to("deviceDRMSecurityLevel", sessionInfo != null && (deviceInfo = sessionInfo.getDeviceInfo()) != null ? deviceInfo.getDeviceDRMSecurityLevel() : null),
                TuplesKt.to("playbackDRMSecurityLevel", sessionInfo != null && (deviceInfo = sessionInfo.getDeviceInfo()) != null ? deviceInfo.getPlaybackDRMSecurityLevel() : null),
                TuplesKt.to("manifestType", contentInfo != null ? contentInfo.getManifestType() : null),
                TuplesKt.to("cvp", sessionInfo != null && (deviceInfo = sessionInfo.getDeviceInfo()) != null ? deviceInfo.getCvp() : null),
                TuplesKt.to("environment", sessionInfo != null && (deviceInfo = sessionInfo.getDeviceInfo()) != null ? deviceInfo.getEnvironment() : null)
        );

        // Opt-in comes only from the device part; with no session or no device part it is false
        // and no ID key is added.
        boolean isSkoOptedIn = sessionInfo != null && (deviceInfo = sessionInfo.getDeviceInfo()) != null && deviceInfo.isSkoOptedIn();
        if (isSkoOptedIn) {
            // The Android ID is only reported for opted-in viewers; a failed lookup falls back to an empty value
            String androidId;
            // Any failure of the lookup is caught here, including the exception a null context
            // would cause when getContentResolver is called.
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            } catch (Throwable e) {
                androidId = "";
            }
            // Added after the fixed attributes, so it comes last in the returned map. The empty
            // fallback value is removed by the filter below, so a failed lookup leaves the key
            // absent altogether.
            rawParams.put("c3.fp.androidId", androidId);
        }

        // Drop entries without a usable value
        Map<String, Object> params = new LinkedHashMap<>();
        // Copies into a new LinkedHashMap with Object values, keeping the original order and
        // leaving rawParams unchanged.
        for (Map.Entry<String, String> entry : rawParams.entrySet()) {
            String value = entry.getValue();
            // For example, with no content part, adult is String.valueOf of a null Boolean, which
            // gives the text "null", so this check drops it; a false flag becomes "false" and is
            // kept. Any value that is literally the text "null" is dropped the same way, whatever
            // its source.
            if (!(value == null || value.length() == 0) && !Intrinsics.areEqual(value, "null")) {
                params.put(entry.getKey(), entry.getValue());
            }
        }

        // The result is never empty: the two constant attributes always pass the filter. With a
        // null session the result holds exactly those two entries.
        return params;
    }
}
