/*
 * Saves a login and password through the Google credentials client and reports the outcome to an
 * optional callback. It can also request stored credentials and hand the result to a lambda.
 * Saving needs the activity property set first, because the client and any confirmation dialog run
 * against that Activity. Both calls build their client from the same options.
 */
package app.credentials

import android.app.Activity
import android.content.Context
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.tasks.Task
import com.google.android.gms.auth.api.credentials.CredentialRequestResult
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.CredentialsOptions
import com.google.android.gms.common.api.Result
import com.google.android.gms.common.api.ResultCallback

class CredentialSaver(private val context: Context) : CredentialManager {

    companion object {
        /**
         * On success the callback gets true. A ResolvableApiException starts the system
         * confirmation UI under requestCode without invoking the callback, so the final answer
         * arrives through that activity's result handling. Any other failure, including a null
         * exception, yields false.
         */
        private fun onCredentialResult(callback: ((Boolean) -> Unit)?, activity: Activity, requestCode: Int, it: Task<*>) {
            if (it.isSuccessful) {
                callback?.invoke(true)
            } else {
                val exception = it.exception
                if (exception is ResolvableApiException) {
                    // Let the user confirm saving the credential
                    exception.startResolutionForResult(activity, requestCode)
                } else {
                    callback?.invoke(false)
                    exception?.message
                }
            }
        }
    }

    /**
     * Options shared by save and retrieve; forceEnableSaveDialog is set on both paths.
     */
    private val client = CredentialsOptions.Builder()
        .forceEnableSaveDialog()
        .build()

    private var pendingCredentials: Pair<String, String?>? = null
    var activity: Activity? = null

    /**
     * activity is read once, so a concurrent change cannot swap it mid-call. An empty password
     * returns without calling the callback, while a null password is still saved. With no activity
     * set nothing happens and the callback never fires.
     */
    override fun saveCredentials(requestCode: Int, login: String, password: String?, callback: ((Boolean) -> Unit)?) {
        val currentActivity = activity
        if (password?.isEmpty() == true) {
            return
        }

        currentActivity?.also { activity ->
            Credential.Builder(login).setPassword(password).build().let {
                Credentials.getClient(activity, client).save(it).addOnCompleteListener {
                    onCredentialResult(callback, activity, requestCode, it)
                }
            }
        }
    }

    fun setCredentials(username: String, password: String?) {
        pendingCredentials = username to password
    }

    override fun retrieveCredentials(status: (CredentialRequestResult) -> Unit) {
        val request = com.google.android.gms.auth.api.credentials.CredentialRequest.Builder()
            .setPasswordLoginSupported(true)
            .build()

        // Unlike saving, retrieval uses the constructor context and goes through the
        // GoogleApiClient-based request API.
        val apiClient = Credentials.getClient(context, client).asGoogleApiClient()
        val pendingResult = com.google.android.gms.auth.api.Auth.CredentialsApi.request(apiClient, request)

        pendingResult.setResultCallback(StatusCallback(status))
    }

    /**
     * The unchecked cast in onResult throws ClassCastException if the delivered result is not a
     * CredentialRequestResult.
     */
    class StatusCallback<R : Result>(private val status: (CredentialRequestResult) -> Unit) : ResultCallback<R> {
        override fun onResult(r: R) {
            deliverResult(r as CredentialRequestResult)
        }

        private fun deliverResult(result: CredentialRequestResult) {
            status(result)
        }
    }
}
