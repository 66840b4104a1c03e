package app.storage

import javax.crypto.SecretKey

/**
 * Key-value storage whose values are encrypted with the given key.
 */
interface Storage {
    suspend fun getItem(key: String, secretKey: SecretKey): String?

    suspend fun setItem(key: String, value: String, secretKey: SecretKey)

    suspend fun clear()
}
