/*
 * Builds a MigrationData from the app's "settings" SharedPreferences, with the Android account
 * store as a fallback. readStoredSession passes the whole preference map to resolveSessionState.
 * That method reads the user name and profile id and hands "pref_session" to parseSessionInfo.
 * When the JSON lacks string refresh-token fields, parseSessionInfo falls back to
 * recoverAccountSession. The access token comes separately from the "ACCESSTOKEN" cookie in
 * PreferenceStore.
 */
package app.session2

import android.accounts.AccountManager
import android.content.Context
import android.content.SharedPreferences
import app.prefs.PreferenceStore
import app.session.MigrationData
import app.session.SessionData
import app.viper.core.LaunchConfig
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal class SessionManager2(
    context: Context
) : KoinComponent {

    private val sessionRepository: LaunchConfig by inject()

    private val preferences: SharedPreferences =
        context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    private val prefsStore = PreferenceStore(context)

    val accountManager: AccountManager by lazy {
        AccountManager.get(context)
    }

    /**
     * Lazy, so the Koin-injected LaunchConfig is first touched when an account lookup needs the
     * type string.
     */
    val accountType: String by lazy {
        context.getString(sessionRepository.titleRes)
    }

    /**
     * get latest access token from cookies
     *
     * @return app access token
     */
    val accessToken: String?
        get() = prefsStore.getCookie("ACCESSTOKEN")?.value

    /**
     * decode stored json object from preferences
     *
     * @param jsonSession json object to be parsed
     * @return parsed session or null
     */
    fun parseSessionInfo(jsonSession: Any?): StoredSession? {
        // Only a String value is decoded. A missing key or any other stored type yields null.
        return if (jsonSession is String) {
            // Malformed JSON throws JSONException here. Nothing in this class catches it, so it
            // reaches the caller of readStoredSession.
            val json = JSONObject(jsonSession)
            val refreshToken = json.opt("refreshToken")
            val refreshTokenExpiry = json.opt("refreshTokenExpiry")

            // Both fields must be JSON strings. A number, a JSON null or a missing field sends the
            // lookup to the account store instead.
            if (refreshToken is String && refreshTokenExpiry is String) {
                val newCustomersFlow = json.opt("customer")

                "extractSessionInfo: rt: $refreshToken, rte: $refreshTokenExpiry, c: $newCustomersFlow"
                // The flag is true only when "customer" is absent. An explicit JSON null comes
                // back from opt as JSONObject.NULL, so it gives false.
                StoredSession(refreshToken, refreshTokenExpiry, newCustomersFlow == null)
            } else {
                recoverAccountSession(json)
            }
        } else {
            "extractSessionInfo: jsonSession cant be parsed : $jsonSession"
            null
        }
    }

    /**
     * normalize stored preference values to [SessionData]
     * @param prefs all stored preference values
     * @return normalized session parts
     */
    fun resolveSessionState(prefs: Map<String, *>): SessionData {
        "resolve: prefs stored keys ${prefs.values}"
        // Values are kept raw and passed through toString, so non-string preference types still
        // map; a missing key stays null.
        val user = prefs["LastLoggedInUserName"]
        val cpid = prefs["VIRTUAL_PROFILE_ID"]

        val parsedSession = parseSessionInfo(prefs["pref_session"])

        return SessionData(
            parsedSession?.oAuth,
            user?.toString(),
            cpid?.toString(),
            parsedSession?.refreshToken,
            parsedSession?.refreshTokenExpiry,
            accessToken,
        )
    }

    fun readStoredSession(): MigrationData? {
        val prefs = preferences.all

        // With no stored preferences there is nothing to migrate, so null is returned.
        if (prefs.isNullOrEmpty()) return null

        // A missing version key reads as 0. For example, a stored 0 or no entry gives a first
        // MigrationData argument of false, and 42 gives true.
        val version = preferences.getInt(PREF_LAST_VERSION, 0)
        val session = resolveSessionState(prefs)

        return MigrationData(version != 0, session)
    }

    /**
     * restores the session from the first local account of [accountType]
     * @param jsonSession stored session json
     * @return restored session or null
     */
    fun recoverAccountSession(jsonSession: JSONObject): StoredSession? {
        // Only the first account of the type is consulted; any others are ignored.
        val ac = accountManager.getAccountsByType(accountType).firstOrNull()

        var userSession: StoredSession? = null
        if (ac != null) {
            val oAuth: Any? = jsonSession.opt("customer")
            try {
                // getUserData returns null for an absent key, so isNotEmpty below then throws. The
                // catch turns that into a null result.
                val rt = accountManager.getUserData(ac, "key_refresh_token")
                val rte = accountManager.getUserData(ac, "key_refresh_token_expiry")

                "found existing Account: ${ac.name}, rt: $rt, rte: $rte, c: $oAuth"
                if (rt.isNotEmpty() && rte.isNotEmpty()) {
                    userSession = StoredSession(rt, rte, oAuth == null)
                }
            } catch (e: Exception) {
                "can't extract refreshToken from ac: ${ac.name}, c: $oAuth, "
            }
        }

        return userSession
    }

    companion object {
        private const val PREF_LAST_VERSION = "pref_last_version"
    }
}
