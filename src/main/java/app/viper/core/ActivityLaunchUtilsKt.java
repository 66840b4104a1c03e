package app.viper.core;

import android.app.ActivityOptions;
import android.os.Build;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityLaunchUtilsKt {

    /**
     * Creates basic ActivityOptions for launching activities.
     *
     * @return Bundle containing the activity options; on API level 34 and above
     *         background activity starts from pending intents are allowed
     */
    public static final Bundle createBasicOptions() {
        ActivityOptions options = ActivityOptions.makeBasic();
        if (Build.VERSION.SDK_INT >= 34) {
            options.setPendingIntentBackgroundActivityStartMode(1);
        }

        Bundle bundle = options.toBundle();
        Intrinsics.checkNotNullExpressionValue(bundle, "toBundle(...)");
        return bundle;
    }

    /**
     * Sets bit 0x2000000 only from API 31; below that the flags are returned unchanged, so callers
     * can pass any base flags.
     */
    public static final int addMutableFlag(int flags) {
        return Build.VERSION.SDK_INT >= 31 ? flags | 0x2000000 : flags;
    }
}
