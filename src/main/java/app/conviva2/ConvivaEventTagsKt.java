package app.conviva2;

import core.types.j_2;
import core.types.o_2;

import du.g0_2;

import java.util.Map;

import qu.k_2;

public final class ConvivaEventTagsKt {
    // Optional tags with a null or empty value are left out of the map.
    public static final Map<String, String> toTags(ConvivaPlaybackEvent convivaPlaybackEvent, String applicationName) {
        k_2.f(convivaPlaybackEvent, "<this>");
        k_2.f(applicationName, "applicationName");
        String errorCode = convivaPlaybackEvent.getErrorCode();
        String result = convivaPlaybackEvent.getResult();
        String cause = convivaPlaybackEvent.getCause();
        // category and contentId skip the emptiness check applied to the last three. appName joins
        // the name and version with one space, so "app" and "1.2" give "app 1.2". A null version
        // gives "app null".
        return g0_2.s(du.o_2.m(new j_2[]{o_2.a("category", convivaPlaybackEvent.getCategory()), o_2.a("contentId", convivaPlaybackEvent.getContentId()), o_2.a("appName", applicationName + ' ' + convivaPlaybackEvent.getAppVersion()), errorCode != null && errorCode.length() != 0 ? o_2.a("errorCode", errorCode) : null, result != null && result.length() != 0 ? o_2.a("result", result) : null, cause != null && cause.length() != 0 ? o_2.a("cause", cause) : null}));
    }
}
