package telvitro;

/**
 * Stand-in for the vendor's marker page that TelviTroView loads (not the vendor's code; written for
 * this project). The watermark engine script is part of the NexGuard SDK, which no registry serves.
 * This page offers the calls that TelviTroView makes (createJswbw, marker.*, loadCachedImage) and
 * refuses to start: it reports the service as unavailable through the view's bridge.
 */
public final class EngineListener {

    private EngineListener() {
    }

    /** ErrorID.InvalidURL, by ordinal. */
    private static final int SERVICE_UNAVAILABLE = 2;

    public static String getHtml() {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><script>\n"
                + "var marker = null;\n"
                + "function createJswbw(secret) {\n"
                + "  marker = {\n"
                + "    getVersion: function() { return 'stand-in'; },\n"
                + "    setApiKey: function(k) {}, setToken: function(t) {}, setURL: function(u) {},\n"
                + "    setTenant: function(t) {}, setTlSignature: function(s) {},\n"
                + "    start: function() {\n"
                + "      player_interface.setStarted(false);\n"
                + "      player_interface.error(" + SERVICE_UNAVAILABLE + ", 'Watermark service not available');\n"
                + "    },\n"
                + "    stop: function() { player_interface.setStarted(false); }\n"
                + "  };\n"
                + "}\n"
                + "function loadCachedImage(data) {}\n"
                + "</script></head><body></body></html>";
    }
}
