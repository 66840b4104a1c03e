/*
 * Converts loosely typed argument objects, expected to be maps with String keys, into the content,
 * device, settings and error-event types used elsewhere, including the content and device types
 * that AnalyticsParams reads from a session. Each read checks the value's runtime type with
 * instanceof, so a missing key or a value of the wrong type falls back to a default (an empty
 * string, 0 or false) instead of throwing. Only a non-map argument makes a conversion return null.
 * Content and error fields are read from the top level of the map, device fields from under
 * "deviceMetadata" and settings from under "configuration".
 */
package app.parsing;

import java.util.Map;

import app.conviva2.ConvivaCustomInfo;
import app.conviva2.ConvivaDeviceInfo;
import app.conviva2.ConvivaPlaybackEvent;
import app.conviva2.ConvivaSettingsInfo;

/**
 * Holds no state; each method depends only on its argument.
 */
public final class ResponseParser {

    /**
     * Returns "" for null and for any non-String value. For example, an Integer 5 gives "" rather
     * than "5". asStringValue, asStringOrBlank and asStringOrEmptyFallback give the same results.
     */
    public String asStringOrEmpty(Object value) {
        String s = value instanceof String ? (String) value : null;
        return s != null ? s : "";
    }

    /**
     * Unlike asStringOrEmpty, this keeps absent and present apart: null or a non-String gives
     * null, and an empty String is returned unchanged.
     */
    public String asStringOrNull(Object value) {
        return value instanceof String ? (String) value : null;
    }

    /**
     * Reads content metadata from a flat map and returns null when arguments is not a Map. A map with
     * none of the keys still yields an object, filled with 0, false and empty strings.
     */
    public ConvivaCustomInfo toContentInfo(Object arguments) {
        // Keys are looked up with get, so they must match exactly, case included. instanceof is
        // false for null, so a null argument takes the null-return path.
        Map map = arguments instanceof Map ? (Map) arguments : null;
        if (map != null) {
            Object durationRaw = map.get("duration");
            // Only a boxed Integer counts, so a duration sent as a Long or a Double such as 12.5
            // becomes 0 rather than being converted.
            Integer durationBoxed = durationRaw instanceof Integer ? (Integer) durationRaw : null;
            int duration = durationBoxed != null ? durationBoxed.intValue() : 0;
            Object adultRaw = map.get("adult");
            // Only a real Boolean counts, so the text "true" gives false.
            Boolean adultBoxed = adultRaw instanceof Boolean ? (Boolean) adultRaw : null;
            boolean adult = adultBoxed != null ? adultBoxed.booleanValue() : false;
            // A missing key or a value of another type gives null.
            String backofficeLocation = asStringOrNull(map.get("backofficeLocation"));
            // From here on each string field defaults to "", so backofficeLocation is the only
            // content string that can reach the constructor as null.
            Object contentIdRaw = map.get("contentId");
            String contentId = contentIdRaw instanceof String ? (String) contentIdRaw : null;
            if (contentId == null) {
                contentId = "";
            }
            Object contentTypeRaw = map.get("contentType");
            String contentType = contentTypeRaw instanceof String ? (String) contentTypeRaw : null;
            if (contentType == null) {
                contentType = "";
            }
            Object genreRaw = map.get("genre");
            String genre = genreRaw instanceof String ? (String) genreRaw : null;
            if (genre == null) {
                genre = "";
            }
            Object pinAgeRaw = map.get("pinAge");
            String pinAge = pinAgeRaw instanceof String ? (String) pinAgeRaw : null;
            if (pinAge == null) {
                pinAge = "";
            }
            Object vodTypeRaw = map.get("vodType");
            String vodType = vodTypeRaw instanceof String ? (String) vodTypeRaw : null;
            if (vodType == null) {
                vodType = "";
            }
            Object categoryRaw = map.get("category");
            String category = categoryRaw instanceof String ? (String) categoryRaw : null;
            if (category == null) {
                category = "";
            }
            Object episodeNameRaw = map.get("episodeName");
            String episodeName = episodeNameRaw instanceof String ? (String) episodeNameRaw : null;
            if (episodeName == null) {
                episodeName = "";
            }
            Object episodeNumberRaw = map.get("episodeNumber");
            String episodeNumber = episodeNumberRaw instanceof String ? (String) episodeNumberRaw : null;
            if (episodeNumber == null) {
                episodeNumber = "";
            }
            Object seasonRaw = map.get("season");
            String season = seasonRaw instanceof String ? (String) seasonRaw : null;
            if (season == null) {
                season = "";
            }
            Object showRaw = map.get("show");
            String show = showRaw instanceof String ? (String) showRaw : null;
            if (show == null) {
                show = "";
            }
            Object contentProviderRaw = map.get("contentProvider");
            String contentProvider = contentProviderRaw instanceof String ? (String) contentProviderRaw : null;
            if (contentProvider == null) {
                contentProvider = "";
            }
            Object contentProviderNameRaw = map.get("contentProviderName");
            String contentProviderName = contentProviderNameRaw instanceof String ? (String) contentProviderNameRaw : null;
            if (contentProviderName == null) {
                contentProviderName = "";
            }
            Object displayProviderRaw = map.get("displayProvider");
            String displayProvider = displayProviderRaw instanceof String ? (String) displayProviderRaw : null;
            if (displayProvider == null) {
                displayProvider = "";
            }
            Object displayProviderNameRaw = map.get("displayProviderName");
            String displayProviderName = displayProviderNameRaw instanceof String ? (String) displayProviderNameRaw : null;
            if (displayProviderName == null) {
                displayProviderName = "";
            }
            Object channelRaw = map.get("channel");
            String channel = channelRaw instanceof String ? (String) channelRaw : null;
            if (channel == null) {
                channel = "";
            }
            Object pinEnteredRaw = map.get("pinEntered");
            String pinEntered = pinEnteredRaw instanceof String ? (String) pinEnteredRaw : null;
            if (pinEntered == null) {
                pinEntered = "";
            }
            Object manifestTypeRaw = map.get("manifestType");
            String manifestType = manifestTypeRaw instanceof String ? (String) manifestTypeRaw : null;
            // manifestType is defaulted inline here. The arguments are positional, so their order
            // must match ConvivaCustomInfo's parameter order; two String fields swapped would
            // still compile but land in the wrong fields.
            return new ConvivaCustomInfo(duration, adult, backofficeLocation, contentId, contentType, genre, pinAge, vodType, category, episodeName, episodeNumber, season, show, contentProvider, contentProviderName, displayProvider, displayProviderName, channel, pinEntered, manifestType == null ? "" : manifestType);
        }
        return null;
    }

    /**
     * Returns null when "deviceMetadata" is missing or mapped to null as well as for a non-map
     * argument. Otherwise it builds a device info in which each missing or wrongly typed field
     * takes its default.
     */
    public ConvivaDeviceInfo toDeviceInfo(Object arguments) {
        // The device fields are nested under "deviceMetadata"; anything that is not a map yields null
        Object metadata;
        Object metadataValue;
        Map root = arguments instanceof Map ? (Map) arguments : null;
        // The assignment inside the condition fetches the nested value once. get returns null both
        // for a missing key and for a key mapped to null, and the two cases are handled alike.
        if (root == null || (metadataValue = root.get("deviceMetadata")) == null) {
            metadata = null;
        } else {
            metadata = (Map) (metadataValue instanceof Map ? (Map) metadataValue : null);
            if (metadata == null) {
                // The empty string is only a marker. It fails the instanceof check below, so a
                // non-map value such as "abc" leaves deviceMetadata null and the method returns
                // null.
                metadata = "";
            }
        }
        Map deviceMetadata = metadata instanceof Map ? (Map) metadata : null;
        if (deviceMetadata != null) {
            Object viewerIdRaw = deviceMetadata.get("viewerId");
            String viewerId = viewerIdRaw instanceof String ? (String) viewerIdRaw : null;
            if (viewerId == null) {
                viewerId = "";
            }
            Object streamUrlRaw = deviceMetadata.get("streamUrl");
            String streamUrl = streamUrlRaw instanceof String ? (String) streamUrlRaw : null;
            if (streamUrl == null) {
                streamUrl = "";
            }
            Object streamTypeRaw = deviceMetadata.get("streamType");
            String streamType = streamTypeRaw instanceof String ? (String) streamTypeRaw : null;
            if (streamType == null) {
                streamType = "";
            }
            Object appVersionRaw = deviceMetadata.get("appVersion");
            String appVersion = appVersionRaw instanceof String ? (String) appVersionRaw : null;
            if (appVersion == null) {
                appVersion = "";
            }
            Object networkTypeRaw = deviceMetadata.get("networkType");
            String networkType = networkTypeRaw instanceof String ? (String) networkTypeRaw : null;
            if (networkType == null) {
                networkType = "";
            }
            Object affiliateRaw = deviceMetadata.get("affiliate");
            String affiliate = affiliateRaw instanceof String ? (String) affiliateRaw : null;
            if (affiliate == null) {
                affiliate = "";
            }
            Object boxTypeRaw = deviceMetadata.get("boxType");
            String boxType = boxTypeRaw instanceof String ? (String) boxTypeRaw : null;
            if (boxType == null) {
                boxType = "";
            }
            Object assetNameRaw = deviceMetadata.get("assetName");
            String assetName = assetNameRaw instanceof String ? (String) assetNameRaw : null;
            if (assetName == null) {
                assetName = "";
            }
            Object customerTypeRaw = deviceMetadata.get("customerType");
            String customerType = customerTypeRaw instanceof String ? (String) customerTypeRaw : null;
            if (customerType == null) {
                customerType = "";
            }
            // Only a real Boolean counts, so a missing flag or the text "true" gives false. This
            // is the value passed as the device's opt-in flag, which decides whether
            // AnalyticsParams adds the Android ID.
            Object skoOptedInRaw = deviceMetadata.get("isSkoOptedIn");
            Boolean skoOptedInBoxed = skoOptedInRaw instanceof Boolean ? (Boolean) skoOptedInRaw : null;
            boolean skoOptedIn = skoOptedInBoxed != null ? skoOptedInBoxed.booleanValue() : false;
            Object deviceDrmLevelRaw = deviceMetadata.get("deviceDRMSecurityLevel");
            String deviceDrmLevel = deviceDrmLevelRaw instanceof String ? (String) deviceDrmLevelRaw : null;
            if (deviceDrmLevel == null) {
                deviceDrmLevel = "";
            }
            Object playbackDrmLevelRaw = deviceMetadata.get("playbackDRMSecurityLevel");
            String playbackDrmLevel = playbackDrmLevelRaw instanceof String ? (String) playbackDrmLevelRaw : null;
            if (playbackDrmLevel == null) {
                playbackDrmLevel = "";
            }
            Object cvpRaw = deviceMetadata.get("cvp");
            String cvp = cvpRaw instanceof String ? (String) cvpRaw : null;
            if (cvp == null) {
                cvp = "";
            }
            Object environmentRaw = deviceMetadata.get("environment");
            String environment = environmentRaw instanceof String ? (String) environmentRaw : null;
            // There are fourteen positional arguments whose order must match ConvivaDeviceInfo's
            // constructor. environment is defaulted inline, so every String argument is non-null.
            return new ConvivaDeviceInfo(viewerId, streamUrl, streamType, appVersion, networkType, affiliate, boxType, assetName, customerType, skoOptedIn, deviceDrmLevel, playbackDrmLevel, cvp, environment == null ? "" : environment);
        }
        return null;
    }

    public ConvivaSettingsInfo toConvivaConfig(Object arguments) {
        // The settings are nested under "configuration"; anything that is not a map yields null
        Object configuration;
        // Declared before the branch and set only when the value is a String; the null check below
        // then turns a missing or non-String value into "".
        String convivaUrl = null;
        Map map = arguments instanceof Map ? (Map) arguments : null;
        // Same nesting rule as toDeviceInfo: a missing or null "configuration" gives null, and a
        // non-map value is replaced by a marker that the instanceof check below also turns into
        // null.
        if (map == null || (configuration = map.get("configuration")) == null) {
            configuration = null;
        } else {
            configuration = (Map) (configuration instanceof Map ? (Map) configuration : null);
            if (configuration == null) {
                configuration = "";
            }
        }
        Map configurationMap = configuration instanceof Map ? (Map) configuration : null;
        // Any configuration map yields settings, even an empty one, which gives an empty key and
        // an empty URL.
        if (configurationMap != null) {
            Object convivaKeyRaw = configurationMap.get("convivaKey");
            String convivaKey = convivaKeyRaw instanceof String ? (String) convivaKeyRaw : null;
            if (convivaKey == null) {
                convivaKey = "";
            }
            // The key is spelled with upper-case URL, so a value stored under "convivaUrl" is not
            // found and the URL becomes "".
            Object convivaUrlRaw = configurationMap.get("convivaURL");
            if (convivaUrlRaw instanceof String) {
                convivaUrl = (String) convivaUrlRaw;
            }
            if (convivaUrl == null) {
                convivaUrl = "";
            }
            return new ConvivaSettingsInfo(convivaKey, convivaUrl);
        }
        return null;
    }

    /**
     * Gives the String itself, or "" for null or any other type.
     */
    public String asStringValue(Object value) {
        String s = value instanceof String ? (String) value : null;
        return s != null ? s : "";
    }

    /**
     * Gives the String itself, or "" for null or any other type.
     */
    public String asStringOrBlank(Object value) {
        String s = value instanceof String ? (String) value : null;
        return s != null ? s : "";
    }

    /**
     * Reads an error event from a flat map, and returns null when arguments is not a map. Each of the
     * seven string fields defaults to empty, so a map without an error code still yields an event.
     */
    public ConvivaPlaybackEvent toErrorEvent(Object arguments) {
        // instanceof is false for null, so a null argument takes the same null-return path as any
        // non-map.
        Map map = arguments instanceof Map ? (Map) arguments : null;
        if (map != null) {
            // Fields are read from the top level of the map, as in toContentInfo, not from a
            // nested key.
            Object eventNameRaw = map.get("eventName");
            String eventName = eventNameRaw instanceof String ? (String) eventNameRaw : null;
            if (eventName == null) {
                eventName = "";
            }
            Object categoryRaw = map.get("category");
            String category = categoryRaw instanceof String ? (String) categoryRaw : null;
            if (category == null) {
                category = "";
            }
            Object contentIdRaw = map.get("contentId");
            String contentId = contentIdRaw instanceof String ? (String) contentIdRaw : null;
            if (contentId == null) {
                contentId = "";
            }
            Object appVersionRaw = map.get("appVersion");
            String appVersion = appVersionRaw instanceof String ? (String) appVersionRaw : null;
            if (appVersion == null) {
                appVersion = "";
            }
            Object errorCodeRaw = map.get("errorCode");
            String errorCode = errorCodeRaw instanceof String ? (String) errorCodeRaw : null;
            if (errorCode == null) {
                errorCode = "";
            }
            Object resultRaw = map.get("result");
            String result = resultRaw instanceof String ? (String) resultRaw : null;
            if (result == null) {
                result = "";
            }
            Object causeRaw = map.get("cause");
            String cause = causeRaw instanceof String ? (String) causeRaw : null;
            if (cause == null) {
                cause = "";
            }
            // Positional order is eventName, category, contentId, appVersion, errorCode, result,
            // cause, and it must match ConvivaPlaybackEvent's constructor.
            return new ConvivaPlaybackEvent(eventName, category, contentId, appVersion, errorCode, result, cause);
        }
        return null;
    }

    /**
     * Gives the String itself, or "" for null or any non-String value.
     */
    public String asStringOrEmptyFallback(Object value) {
        String s = value instanceof String ? (String) value : null;
        return s == null ? "" : s;
    }
}
