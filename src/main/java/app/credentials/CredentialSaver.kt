package app.credentials

import android.app.Activity
import android.content.Context
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.common.api.ResolvableApiException
import fe.h_2
import jc.a_2
import jc.b_2
import jc.e_2
import xc.f_2
import xc.g_2

class CredentialSaver(private val context: Context) : CredentialManager {

    companion object {
        private fun onCredentialResult(callback: ((Boolean) -> Unit)?, activity: Activity, requestCode: Int, it: h_2<*>) {
            if (it.r()) {
                callback?.invoke(true)
            } else {
                val exception = it.m()
                // On this branch the callback is never invoked, so callers may get no result.
                if (exception is ResolvableApiException) {
                    // Let the user confirm saving the credential
                    exception.c(activity, requestCode)
                } else {
                    callback?.invoke(false)
                    exception?.message
                }
            }
        }
    }

    private val client = e_2.a_2()
        .c()
        .b()

    private var pendingCredentials: Pair<String, String?>? = null
    var activity: Activity? = null

    override fun saveCredentials(requestCode: Int, login: String, password: String?, callback: ((Boolean) -> Unit)?) {
        // Read once so the whole save uses one Activity even if the property is reassigned
        // meanwhile.
        val currentActivity = activity
        // An empty password returns without calling back; a null password still goes on to save.
        if (password?.isEmpty() == true) {
            return
        }

        // With no activity set, nothing is saved and the callback is not called.
        currentActivity?.also { activity ->
            Credential.a_2(login).b(password).a().let {
                b_2.a(activity, client).G(it).b {
                    onCredentialResult(callback, activity, requestCode, it)
                }
            }
        }
    }

    fun setCredentials(username: String, password: String?) {
        pendingCredentials = username to password
    }

    override fun retrieveCredentials(status: (a_2) -> Unit) {
        val request = com.google.android.gms.auth.api.credentials.a_2.a_3()
            .b(true)
            .a()

        val apiClient = b_2.b(context, client).i()
        val pendingResult = ic.a_2.e.a(apiClient, request)

        pendingResult.e(StatusCallback(status))
    }

    class StatusCallback<R : f_2>(private val status: (a_2) -> Unit) : g_2<R> {
        override fun a(r: R) {
            deliverResult(r as a_2)
        }

        private fun deliverResult(result: a_2) {
            status(result)
        }
    }
}
