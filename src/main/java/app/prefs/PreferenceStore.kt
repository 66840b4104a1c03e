package app.prefs

import android.content.Context
import java.net.HttpCookie

/**
 * The cookies the legacy app kept in its "cookies" preferences, one Set-Cookie header per entry.
 */
class PreferenceStore(context: Context) {
    private val preferences = context.getSharedPreferences("cookies", Context.MODE_PRIVATE)

    /**
     * The stored cookie with the given name, or null when there is none or it cannot be parsed.
     */
    fun getCookie(name: String): HttpCookie? =
        preferences.all.values.asSequence()
            .filterIsInstance<String>()
            .flatMap { header -> runCatching { HttpCookie.parse(header) }.getOrDefault(emptyList()).asSequence() }
            .firstOrNull { it.name == name }
}
