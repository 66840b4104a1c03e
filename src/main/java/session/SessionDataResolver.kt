package session

import android.app.Application
import app.session.MigrationData
import app.session.SessionData
import app.session2.SessionManager2
import app.session3.SessionStore

/**
 * Finds the session a previous version of the app left behind, for Dart to migrate: first the
 * encrypted session store, then the legacy settings preferences and accounts. The result is the
 * map sent over the migration channel; it is empty when nothing was found.
 */
class SessionDataResolver(private val application: Application) {

    fun resolve(): Map<String, Any?> {
        val fromStore = runCatching { SessionStore(application).loadSessionState() }.getOrNull()
        if (fromStore?.sessionData != null) return fromStore.toMap()
        val legacy = runCatching { SessionManager2(application).readStoredSession() }.getOrNull()
        return (legacy ?: fromStore?.takeIf { it.isWelcomeScreenShown })?.toMap() ?: emptyMap()
    }

    private fun MigrationData.toMap(): Map<String, Any?> = mapOf(
        "isWelcomeScreenShown" to isWelcomeScreenShown,
        "sessionData" to sessionData?.toMap()
    )

    private fun SessionData.toMap(): Map<String, Any?> = mapOf(
        "isAnonymous" to isAnonymous,
        "username" to username,
        "profileId" to profileId,
        "refreshToken" to refreshToken,
        "refreshTokenExpiry" to refreshTokenExpiry,
        "accessTokenCookie" to accessTokenCookie
    )
}
