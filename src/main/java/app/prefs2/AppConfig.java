/*
 * Supplies launch settings through LaunchConfig: the MainActivity class name as tag, an intent
 * that opens MainActivity, resource ids for the remaining values, a flag read from a boolean
 * resource, and a text read from the FlutterSharedPreferences file. That preferences file is
 * opened lazily on the first getPrefs call, so constructing an AppConfig does no preferences work;
 * getText is the only method here that reaches it.
 */
package app.prefs2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import be.telenet.tv.R;

import com.melvato.horizonx.MainActivity;

import kotlin.Lazy;
import kotlin.LazyKt;

import app.viper.core.LaunchConfig;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Launch settings of the app. The debug receiver id is read lazily from the Flutter shared preferences.
 */
public final class AppConfig implements LaunchConfig {

    public final Context context;
    /**
     * Raw Kotlin Lazy wrapping PrefsLoader; it caches the SharedPreferences after the first access
     * and is read only through getPrefs.
     */
    public final Lazy prefsLazy;

    public AppConfig(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        final class PrefsLoader extends Lambda<SharedPreferences> implements kotlin.jvm.functions.Function0<SharedPreferences> {
            public PrefsLoader() {
                super(0);
            }

            @Override
            public final SharedPreferences invoke() {
                return context.getApplicationContext().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
            }
        }
        // LazyKt.lazy without a mode argument is synchronized, so concurrent first calls still run
        // the loader only once.
        this.prefsLazy = LazyKt.lazy(new PrefsLoader());
    }

    public final SharedPreferences getPrefs() {
        // The cast is needed because the field is declared as a raw Lazy.
        return (SharedPreferences) prefsLazy.getValue();
    }

    @Override
    public String getTag() {
        return MainActivity.class.getName();
    }

    @Override
    public int getIconRes() {
        return R.string.app_name;
    }

    @Override
    public int getTitleRes() {
        return R.string.ACCOUNT_TYPE;
    }

    @Override
    public boolean isEnabled() {
        return context.getResources().getBoolean(R.bool.is_tablet_mode);
    }

    /**
     * @return the stored debug receiver id, or the default one when none is stored.
     */
    @Override
    public String getText() {
        // The empty default means a missing key and a stored empty string both reach the fallback
        // below.
        String flutterDebugId = getPrefs().getString("flutter.debugReceiverId", "");

        // Example: with no entry or a stored "" the method returns "CAST_RECEIVER_APP_ID"; any
        // non-empty stored value is returned unchanged.
        if ((flutterDebugId == null || flutterDebugId.length() == 0)) {
            flutterDebugId = "CAST_RECEIVER_APP_ID";
        }
        return flutterDebugId;
    }

    @Override
    public Intent createIntent() {
        return new Intent(context, MainActivity.class);
    }

    @Override
    public int getPriority() {
        return R.drawable.status_bar_icon;
    }
}
