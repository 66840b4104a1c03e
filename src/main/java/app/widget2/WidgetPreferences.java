/*
 * Key-value store for widget data over the private widgets_cache SharedPreferences, with an
 * in-memory map in front. Reads check the map for a value of the wanted type. On a miss they copy
 * every stored entry into the map with loadAll and retry, falling back to a fixed default. Writes
 * update the map first and then the preferences. The preferences file is opened lazily on first
 * use by the inner supplier.
 */
package app.widget2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Suppresses the lint checks for the mixed commit and apply writes below.
 */
@SuppressLint({"ApplySharedPref", "CommitPrefEdits"})
public final class WidgetPreferences {
    public final Context context;
    public final Lazy sharedPreferences = LazyKt.lazy(new SharedPreferencesSupplier());
    // A synchronized map in insertion order, so unsynchronized readers and the synchronized
    // writers can share it.
    public final Map<String, Object> cache;

    public static final Context access$getContext$p(WidgetPreferences WidgetPreferences) {
        return WidgetPreferences.context;
    }

    public final SharedPreferences getSharedPreferences() {
        // Forces the lazy supplier on the first call; later calls get the same instance.
        Object setValue =  this.sharedPreferences.getValue();
        Intrinsics.checkNotNullExpressionValue(setValue, "getValue(...)");
        return (SharedPreferences) setValue;
    }

    public final boolean contains(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // True when the map holds a non-null value or the stored preferences have the key, of any
        // type.
        if (this.cache.get(key) == null && !getSharedPreferences().getAll().containsKey(key)) {
            return false;
        }
        else {
            return true;
        }
    }

    public final boolean getBoolean(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        Object cached = this.cache.get(key);
        boolean result;
        Boolean value;
        // A value of another type counts as a miss, just like an absent key.
        if (cached instanceof Boolean) {
            value = (Boolean)cached;
        } else {
            value = null;
        }

        Boolean found = value;
        if (found != null) {
            result = found.booleanValue();
            return result;
        }
        else {
            loadAll();
            cached = this.cache.get(key);
            if (cached instanceof Boolean) {
                value = (Boolean)cached;
            } else {
                value = null;
            }

            found = value;
            if (found != null) {
                result = found.booleanValue();
                return result;
            }
            else {
                // Missing or non-Boolean keys read as true, not false.
                return true;
            }
        }
    }

    public final long getLong(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        Object cached = this.cache.get(key);
        long result;
        Long value;
        if (cached instanceof Long) {
            value = (Long)cached;
        } else {
            value = null;
        }

        Long found = value;
        if (found != null) {
            result = found.longValue();
            return result;
        }
        else {
            loadAll();
            cached = this.cache.get(key);
            if (cached instanceof Long) {
                value = (Long)cached;
            } else {
                value = null;
            }

            found = value;
            if (found != null) {
                result = found.longValue();
                return result;
            }
            else {
                // A key stored as the String "5" still reads as 0 here.
                return 0L;
            }
        }
    }

    public final String getString(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        Object cached = this.cache.get(key);
        String result;
        String value;
        if (cached instanceof String) {
            value = (String)cached;
        } else {
            value = null;
        }

        String found = value;
        if (found == null) {
            loadAll();
            cached = this.cache.get(key);
            if (cached instanceof String) {
                value = (String)cached;
            } else {
                value = null;
            }

            found = value;
            if (found == null) {
                // Missing or non-String keys read as an empty string.
                result = "";
            } else {
                result = found;
            }

            return result;
        }
        else {
            result = found;
            return result;
        }
    }

    // Overwrites map entries with every stored entry; a stored null becomes an empty string, which
    // getString then returns and the other getters treat as a miss.
    public final synchronized void loadAll() {
        Map<String, ?> all = this.getSharedPreferences().getAll();
        Intrinsics.checkNotNullExpressionValue(all, "getAll(...)");
        Iterator<? extends Map.Entry<String, ?>> iterator = all.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<String, ?> entry = iterator.next();
            Map<String, Object> cache = this.cache;
            String entryKey = entry.getKey();
            Intrinsics.checkNotNullExpressionValue(entryKey, "<get-key>(...)");
            Object entryValue = entry.getValue();
            if (entryValue == null) {
                entryValue = "";
            }

            cache.put(entryKey, entryValue);
        }

    }

    public final synchronized void putBoolean2(String key, boolean value) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.cache.put(key, value);
        // apply persists in the background without blocking; the string writes below use commit,
        // which blocks until written.
        this.getSharedPreferences().edit().putBoolean(key, value).apply();
    }

    public final synchronized void putLongs(Map<String, Long> mapOfLongs) {
        Intrinsics.checkNotNullParameter(mapOfLongs, "mapOfLongs");
        SharedPreferences.Editor editor = this.getSharedPreferences().edit();
        Iterator<Map.Entry<String, Long>> iterator = mapOfLongs.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, Long> entry = iterator.next();
            // Each entry goes to the map at once, while the editor persists all of them together
            // in one apply.
            this.cache.put(entry.getKey(), entry.getValue());
            editor.putLong(entry.getKey(), entry.getValue().longValue());
        }
        editor.apply();

    }

    public final synchronized void putString2(String key, String value) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(value, "value");

        this.cache.put(key, value);
        // commit writes synchronously, and its success result is ignored.
        this.getSharedPreferences().edit().putString(key, value).commit();
    }

    public final synchronized void putStrings(Map<String, String> mapOfStrings) {
        Intrinsics.checkNotNullParameter(mapOfStrings, "mapOfStrings");
        SharedPreferences.Editor editor = this.getSharedPreferences().edit();

        Iterator<Map.Entry<String, String>> iterator = mapOfStrings.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            this.cache.put(entry.getKey(), entry.getValue());
            editor.putString(entry.getKey(), entry.getValue());
        }

        // One synchronous commit covers the whole batch.
        editor.commit();

    }

    /**
     * The names the widget provider and worker write under: the same writes as putString2 and
     * putBoolean2.
     */
    public final void putString(String key, String value) {
        putString2(key, value);
    }

    public final void putBoolean(String key, boolean value) {
        putBoolean2(key, value);
    }

    /**
     * Indexed access from Kotlin: preferences[key] reads a string, preferences[key] = value writes
     * a Boolean, Long or String.
     */
    public final String get(String key) {
        // Always a string read, so a Boolean or Long value under the key comes back as an empty
        // string.
        return getString(key);
    }

    // Boolean true and Long 5L keep their types, but Integer 5 is stored as the String "5" and
    // null as "null".
    public final void set(String key, Object value) {
        if (value instanceof Boolean) {
            putBoolean2(key, (Boolean) value);
        } else if (value instanceof Long) {
            putLongs(java.util.Collections.singletonMap(key, (Long) value));
        } else {
            putString2(key, String.valueOf(value));
        }
    }

    public WidgetPreferences(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.cache = java.util.Collections.synchronizedMap(new LinkedHashMap<String, Object>());
    }

    // Opens widgets_cache in private mode when the lazy value is first read; the default Kotlin
    // lazy synchronizes that first read.
    private final class SharedPreferencesSupplier extends Lambda<SharedPreferences> implements Function0<SharedPreferences> {
        SharedPreferencesSupplier() {
            super(0);
        }

        @Override
        public final SharedPreferences invoke() {
            return access$getContext$p(WidgetPreferences.this).getSharedPreferences("widgets_cache", Context.MODE_PRIVATE);
        }
    }
}
