package app.secure

import android.util.Base64
import org.json.JSONObject

/**
 * Reads the expiry ("exp", seconds since the epoch) from the payload of a JWT refresh token; null
 * when the token is not a JWT or carries no expiry.
 */
class TokenExpiryParser {
    fun extractExpiry(token: String): String? = runCatching {
        val parts = token.split('.')
        if (parts.size < 2) return null
        val payload = String(Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING), Charsets.UTF_8)
        val json = JSONObject(payload)
        if (json.has("exp")) json.get("exp").toString() else null
    }.getOrNull()
}
