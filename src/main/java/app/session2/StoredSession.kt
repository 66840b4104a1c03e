package app.session2

/**
 * The session parts found in the legacy stored session: the refresh token, its expiry, and
 * whether the session is an anonymous (oAuth) one, that is one without a customer.
 */
data class StoredSession(
    val refreshToken: String,
    val refreshTokenExpiry: String,
    val oAuth: Boolean
)
