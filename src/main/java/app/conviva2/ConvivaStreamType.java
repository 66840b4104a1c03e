package app.conviva2;

/**
 * Stream types as the device info carries them; the values are the names of the Conviva SDK's
 * ConvivaSdkConstants.StreamType constants.
 */
public enum ConvivaStreamType {
    UNKNOWN("UNKNOWN"),
    LIVE("LIVE"),
    VOD("VOD");

    private final String value;

    ConvivaStreamType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
