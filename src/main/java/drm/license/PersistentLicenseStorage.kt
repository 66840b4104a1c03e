/*
 * Keeps byte arrays in a private shared-preferences file as Base64 strings keyed by key id, and
 * runs every access on the IO dispatcher. The file is opened lazily through the application
 * context on first use, and each write commits synchronously before the suspend call returns.
 */
package drm.license

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PersistentLicenseStorage(private val context: Context) {

    private val preferences = lazy {
        context.applicationContext.getSharedPreferences("SETTINGS_PREFERENCES_PERSISTANT_LICENSE", Context.MODE_PRIVATE)
    }

    private val lazyPreferences get() = preferences.value

    suspend fun clear(): Unit = withContext(Dispatchers.IO) {
        lazyPreferences.edit().clear().commit()
    }

    suspend fun get(keyId: String): ByteArray? = withContext(Dispatchers.IO) {
        val base64String = lazyPreferences.getString(keyId, "").orEmpty()
        // A missing key and a saved empty array both come back as null, since an empty array
        // encodes to an empty string.
        if (base64String.isEmpty()) {
            return@withContext null
        }
        val decoded = Base64.decode(base64String.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
        return@withContext decoded
    }

    suspend fun remove(keyId: String): Unit = withContext(Dispatchers.IO) {
        lazyPreferences.edit().remove(keyId).commit()
    }

    suspend fun save(keyId: String, data: ByteArray): Unit = withContext(Dispatchers.IO) {
        lazyPreferences.edit().putString(keyId, Base64.encodeToString(data, Base64.NO_WRAP)).commit()
    }
}
