package app.cast2;

import com.google.android.gms.cast.MediaInfo;

/**
 * Stream type of cast media; value is the Cast MediaInfo STREAM_TYPE_* constant.
 */
public enum StreamType {
    INVALID(MediaInfo.STREAM_TYPE_INVALID),
    NONE(MediaInfo.STREAM_TYPE_NONE),
    BUFFERED(MediaInfo.STREAM_TYPE_BUFFERED),
    LIVE(MediaInfo.STREAM_TYPE_LIVE);

    private final int value;

    StreamType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * The type for a Cast STREAM_TYPE_* value; unknown values give INVALID.
     */
    public static StreamType fromValue(int value) {
        for (StreamType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return INVALID;
    }
}
