package download.service;

import android.content.Context;

public final class ManagerAccess {

    static {
        // Touches the holder so that it is initialized together with this class
        PushRegistrar.PushRegistrarHolder holder = PushRegistrar.HOLDER;
    }

    /**
     * Every call goes through the single PushRegistrar.HOLDER; no new holder is ever created here.
     */
    public static PushRegistrar getManager(Context context) {
        return PushRegistrar.HOLDER.getInstance(context);
    }
}
