/*
 * Stores string values encrypted with a caller-supplied key in a private SharedPreferences file.
 * Each ciphertext is kept under its key and its IV under the key plus "_iv", both as Base64. Reads
 * and writes run on the IO dispatcher, and the preferences file is opened lazily on first access.
 * A failed decryption wipes the whole file and returns null.
 */
package app.storage

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import app.crypto.SecureEncryptor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import javax.crypto.SecretKey

internal class SecureStorage(
    private val secureEncryptor: SecureEncryptor,
    private val context: Context,
) : Storage {
    
    override suspend fun getItem(key: String, secretKey: SecretKey): String? {
        return withContext(Dispatchers.IO) {
            val sharedPreferences = sharedPreferences
            // An absent key returns null without reading the IV entry.
            if (key !in sharedPreferences) return@withContext null
            
            val encryptedMessageBase64 = sharedPreferences.getString(key, null)
                ?: return@withContext null
            val encryptedMessage = Base64.decode(encryptedMessageBase64, Base64.NO_WRAP)

            // A missing IV also yields null, even when the ciphertext entry exists.
            val ivBase64 = sharedPreferences.getString(key + "_iv", null)
                ?: return@withContext null
            val iv = Base64.decode(ivBase64, Base64.NO_WRAP)
            
            val decryptedValue = runCatching {
                secureEncryptor.decrypt(secretKey, encryptedMessage, iv)
            }
            
            // Any exception thrown by decrypt erases every stored entry, not only this one, so
            // values under other keys are lost as well.
            if (decryptedValue.exceptionOrNull() == null) {
                decryptedValue.getOrNull()
            } else {
                // If decryption failed, clear the preferences.
                sharedPreferences.clear()
                null
            }
        }
    }
    
    override suspend fun clear() {
        withContext(Dispatchers.IO) {
            sharedPreferences.clear()
        }
    }
    
    override suspend fun setItem(key: String, value: String, secretKey: SecretKey) {
        withContext(Dispatchers.IO) {
            val encryptedMessageBase64 = secureEncryptor.encrypt(secretKey, value)
            
            sharedPreferences.edit().apply {
                putString(key, encryptedMessageBase64.message)
                putString(key + "_iv", encryptedMessageBase64.iv)
                // commit writes synchronously, so both entries are persisted before setItem
                // returns; blocking here is acceptable because this runs on the IO dispatcher.
                commit()
            }
        }
    }
    
    private val preferences = lazy {
            context.getSharedPreferences("SECURE_STORAGE", Context.MODE_PRIVATE)
        }
    
    private fun SharedPreferences.clear() {
        edit().clear().commit()
    }
    
    private val sharedPreferences: SharedPreferences get() = preferences.value
}
