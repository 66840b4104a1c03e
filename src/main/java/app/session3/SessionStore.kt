/*
 * Rebuilds the saved login session from encrypted preferences. loadSession reads the stored
 * strings once, takes the access token from the cookies and the expiry from the refresh token, and
 * loadSessionState pairs that result with a stored welcome-screen flag.
 */
package app.session3

import android.app.Application
import app.secure.CookieTokenExtractor
import app.secure.EncryptedPreferences
import app.secure.TokenExpiryParser
import app.session.MigrationData
import app.session.SessionData

class SessionStore(context: Application) {
    val storage = EncryptedPreferences(context, alias = "storage", name = context.packageName)

    private val refreshToken: String?
        get() = storage.getString("refreshToken", null)

    private val customerId: String?
        get() = storage.getString("customerId", null)

    private val userName: String?
        get() = storage.getString("userName", null)

    private val profileId: String?
        get() = storage.getString("profileId", null)

    private val cookies: String?
        get() = storage.getString("cookies", null)

    fun loadSession(): SessionData? {
        // Each property rereads storage on every access, so the values are copied once into
        // locals.
        val refreshToken = this.refreshToken
        val userName = this.userName
        val customerId = this.customerId
        val profileId = this.profileId
        val cookies = this.cookies
        val accessTokenCookie: String? = cookies?.let {
            CookieTokenExtractor().extractAccessToken(it)
        }
        val refreshTokenExpiry: String? = refreshToken?.let { rt ->
            TokenExpiryParser().extractExpiry(rt)
        }
        val isAnonymous = customerId == null
        // A missing user name or refresh token means there is no session. A missing customer id
        // still yields a session, marked anonymous.
        return if (userName == null || refreshToken == null) {
            null
        } else {
            SessionData(isAnonymous, userName, profileId, refreshToken, refreshTokenExpiry, accessTokenCookie)
        }
    }

    fun loadSessionState(): MigrationData {
        // This is false when the key was never stored.
        val userSawWelcomeScreen = storage.getBoolean("knownSuccessfulUsernames", false)
        return MigrationData(userSawWelcomeScreen, loadSession())
    }

    companion object
}
