/*
 * Caches notification texts from the private "notification_strings" SharedPreferences file in an
 * in-memory map. getString serves from the map and, on a miss, reloads every stored string before
 * trying once more. putStrings writes to the map and to the file together. The file is opened on
 * first use, which also registers a listener that copies later changes into the map.
 */
package app.notifications;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class NotificationStringsPreferences {

    public final Lazy sharedPreferencesLazy;

    /**
     * Filled by loadAllStrings, putStrings and the change listener; it starts empty, so the first
     * getString triggers a full load.
     */
    public final Map<String, String> strings;

    public final Context context;

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly; a local
     * variable would let the listener be collected and the updates stop.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;

    public NotificationStringsPreferences(Context context) {
        this.context = context;
        final class PreferencesSupplier extends Lambda<SharedPreferences> implements Function0<SharedPreferences> {
            public PreferencesSupplier() {
                super(0);
            }

            @Override
            public final SharedPreferences invoke() {
                SharedPreferences sharedPreferences = context.getSharedPreferences("notification_strings", Context.MODE_PRIVATE);
                // keep the cached strings in sync with preference changes
                preferenceChangeListener = (preferences, s) -> {
                    // A null key means the file was cleared, so the cache is cleared too.
                    if (s == null) {
                        strings.clear();
                    } else {
                        // For a removed key getString returns the default, so the cache keeps the
                        // key with an empty value rather than dropping it.
                        String value = preferences.getString(s, "");
                        strings.put(s, value != null ? value : "");
                    }
                };
                sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
                return sharedPreferences;
            }
        }
        // Nothing is opened here; the supplier runs on the first getPreferences call, after
        // strings below has been assigned, which the listener depends on.
        this.sharedPreferencesLazy = LazyKt.lazy(new PreferencesSupplier());
        this.strings = new LinkedHashMap();
    }

    public final SharedPreferences getPreferences() {
        Object value = this.sharedPreferencesLazy.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "getValue(...)");
        return (SharedPreferences) value;
    }

    public final String getString(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        String value = this.strings.get(key);
        // A miss reloads the whole file; a key absent from the file is still not cached
        // afterwards, so each lookup of it reloads again and returns an empty string.
        if (value == null) {
            loadAllStrings();
            String reloaded = this.strings.get(key);
            value = reloaded != null ? reloaded : "";
        }
        return value;
    }

    @SuppressLint({"ApplySharedPref"})
    public final synchronized void putStrings(Map<String, String> mapOfStrings) {
        Intrinsics.checkNotNullParameter(mapOfStrings, "mapOfStrings");
        SharedPreferences preferences = getPreferences();
        SharedPreferences.Editor edit = preferences.edit();
        // The cache is updated before the commit so readers see the new text at once; the listener
        // then stores the same value again.
        for (Map.Entry entry : mapOfStrings.entrySet()) {
            this.strings.put((String) entry.getKey(), (String) entry.getValue());
            edit.putString((String) entry.getKey(), (String) entry.getValue());
        }
        // commit writes synchronously, so the strings are on disk when this method returns.
        edit.commit();
    }

    public final synchronized void loadAllStrings() {
        SharedPreferences sharedPrefs;
        sharedPrefs = getPreferences();
        Map<String, ?> all = sharedPrefs.getAll();
        Intrinsics.checkNotNullExpressionValue(all, "getAll(...)");
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String key = entry.getKey();
            Intrinsics.checkNotNullExpressionValue(key, "<get-key>(...)");
            Object value = entry.getValue();
            // Non-string entries, such as a number stored in the same file, are cached as empty
            // strings rather than skipped.
            if (!(value instanceof String)) {
                value = null;
            }
            String stringValue = (String) value;
            if (stringValue == null) {
                stringValue = "";
            }
            this.strings.put(key, stringValue);
        }
    }

}
