/*
 * Turns a playback event plus an application name into a flat String-to-String tag map. category,
 * contentId and appName are always added, while errorCode, result and cause join only when they
 * hold text.
 */
package app.conviva2;

import kotlin.Pair;
import kotlin.TuplesKt;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
public final class ConvivaEventTagsKt {
    // Optional tags with a null or empty value are left out of the map.
    public static final Map<String, String> toTags(ConvivaPlaybackEvent convivaPlaybackEvent, String applicationName) {
        Intrinsics.checkNotNullParameter(convivaPlaybackEvent, "<this>");
        Intrinsics.checkNotNullParameter(applicationName, "applicationName");
        String errorCode = convivaPlaybackEvent.getErrorCode();
        String result = convivaPlaybackEvent.getResult();
        String cause = convivaPlaybackEvent.getCause();
        // listOfNotNull drops the skipped pairs and toMap keeps the list's order. category and
        // contentId are passed as they are, so their values may be null. Example: applicationName
        // "App" with appVersion "2" gives appName "App 2", and a null appVersion gives "App null".
        return MapsKt.<String, String>toMap(CollectionsKt.<Pair<String, String>>listOfNotNull(new Pair[]{TuplesKt.to("category", convivaPlaybackEvent.getCategory()), TuplesKt.to("contentId", convivaPlaybackEvent.getContentId()), TuplesKt.to("appName", applicationName + ' ' + convivaPlaybackEvent.getAppVersion()), errorCode != null && errorCode.length() != 0 ? TuplesKt.to("errorCode", errorCode) : null, result != null && result.length() != 0 ? TuplesKt.to("result", result) : null, cause != null && cause.length() != 0 ? TuplesKt.to("cause", cause) : null}));
    }
}
