package app.credentials

import com.google.android.gms.auth.api.credentials.CredentialRequestResult

/**
 * Saves and reads the user's login with the system password manager (Smart Lock).
 */
interface CredentialManager {
    /**
     * Saves the login; callback gets whether it was saved, unless the user is first asked to
     * confirm (the answer then reaches the activity under requestCode).
     */
    fun saveCredentials(requestCode: Int, login: String, password: String?, callback: ((Boolean) -> Unit)? = null)

    /** Asks for the saved password login; status gets the request result. */
    fun retrieveCredentials(status: (CredentialRequestResult) -> Unit)
}
