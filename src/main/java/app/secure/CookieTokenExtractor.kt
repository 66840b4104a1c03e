package app.secure

/**
 * Reads the access token from the stored cookie string ("NAME=value; NAME2=value2 ...").
 */
class CookieTokenExtractor {
    fun extractAccessToken(cookies: String): String? =
        cookies.split(';', '\n')
            .map { it.trim() }
            .firstOrNull { it.startsWith("$ACCESS_TOKEN=") }
            ?.substringAfter('=')
            ?.takeIf { it.isNotEmpty() }

    companion object {
        const val ACCESS_TOKEN = "ACCESSTOKEN"
    }
}
