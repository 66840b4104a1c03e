package startup;

import android.content.Context;

/**
 * The name BaseApplication uses for {@link stream.StreamUtil}; both initialise the same holder,
 * so the second call is a no-op.
 */
public final class StreamUtil {

    private StreamUtil() {
    }

    public static void init(Context context) {
        stream.StreamUtil.init(context);
    }
}
