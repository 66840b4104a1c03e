/*
 * Keeps HTTP cookies in an in-memory java.net store and mirrors each add and remove into a private
 * SharedPreferences file named after the client package. The constructor reloads that file, so
 * saved cookies are available again in a later process. Reads are served only from memory. Each
 * saved entry is keyed by URI, domain, path and name joined with |, and holds the
 * SerializableHttpCookie encoding.
 */
package device;

import android.content.Context;
import android.content.SharedPreferences;

import com.briridor.virtuososdk.utility.SerializableHttpCookie;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * The SDK's cookie store: the cookies of an in-memory java.net cookie store, kept also in the
 * client's shared preferences (one entry per cookie, its SerializableHttpCookie encoding) so
 * that they survive a restart of the process. Expired cookies are dropped when read back.
 */
public class PersistentCookieStore implements CookieStore {

    public final CookieStore memory;
    public final SharedPreferences preferences;

    public PersistentCookieStore(Context context, String clientPackage) {
        this.memory = new CookieManager().getCookieStore();
        this.preferences = context.getSharedPreferences(clientPackage + ".virtuoso.cookies", Context.MODE_PRIVATE);
        // Values that are not strings are skipped. Entries that fail to decode, have expired or
        // have no | in the key are deleted from preferences while loading.
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            Object value = entry.getValue();
            if (!(value instanceof String)) {
                continue;
            }
            HttpCookie cookie = new SerializableHttpCookie().decode((String) value);
            int split = entry.getKey().indexOf('|');
            if (cookie == null || cookie.hasExpired() || split < 0) {
                preferences.edit().remove(entry.getKey()).apply();
                continue;
            }
            memory.add(URI.create(entry.getKey().substring(0, split)), cookie);
        }
    }

    /**
     * A store holding the saved cookies plus those of the previous store (null: none), which
     * take precedence.
     */
    public static PersistentCookieStore create(Context context, String clientPackage, CookieStore previous) {
        // Saved cookies load first, then the previous store's cookies go through add, so a cookie
        // with the same key overwrites the saved entry.
        PersistentCookieStore store = new PersistentCookieStore(context, clientPackage);
        if (previous != null) {
            for (URI uri : previous.getURIs()) {
                for (HttpCookie cookie : previous.get(uri)) {
                    store.add(uri, cookie);
                }
            }
        }
        return store;
    }

    public static String keyOf(URI uri, HttpCookie cookie) {
        // A null URI is keyed with an empty part. URI, domain, path and name together decide which
        // saved entry a later add or remove replaces.
        return (uri == null ? "" : uri.toString()) + "|" + cookie.getDomain() + "|" + cookie.getPath() + "|" + cookie.getName();
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        memory.add(uri, cookie);
        String key = keyOf(uri, cookie);
        // An expired cookie or a max age of 0 deletes the saved entry instead of writing one;
        // memory is still given the cookie first.
        if (cookie.hasExpired() || cookie.getMaxAge() == 0) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, new SerializableHttpCookie().encode(cookie)).apply();
        }
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return memory.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return memory.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return memory.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        // The saved entry is deleted whether or not memory held the cookie; the result reflects
        // only memory.
        preferences.edit().remove(keyOf(uri, cookie)).apply();
        return memory.remove(uri, cookie);
    }

    @Override
    public boolean removeAll() {
        // Clears every entry in the preferences file, not just the keys this store wrote.
        preferences.edit().clear().apply();
        return memory.removeAll();
    }
}
