/*
 * Keeps string preferences in memory and persists them to SharedPreferences, with every key and
 * every value AES-CBC encrypted under a secret key from MasterKeyBuilder. Construction decrypts
 * all stored entries into the cache using the first built key. When that builder result reports
 * enabled, a second key is built and the cache is written back under it through saveValues. The
 * getters read only the cache, under its lock, and saveValues rewrites the whole file from the
 * cache when the dirty flag is set.
 */
package app.secure

import android.annotation.SuppressLint
import android.content.Context
import android.util.Base64

import java.util.concurrent.Executors

import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

import java.security.SecureRandom

class EncryptedPreferences(context: Context, alias: String, name: String) {
    private val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    private val cache = mutableMapOf<String, String>()

    /**
     * Property initialisers run in declaration order, so this block runs before dirty and executor
     * below are assigned.
     */
    val key: SecretKey = MasterKeyBuilder(context, alias.keyPath())
        .build().run {
            loadValues(key)
            if (enabled) {
                MasterKeyBuilder(context, alias.keyPath())
                    .build().also {
                        saveValues(it.key)
                    }.key
            } else {
                key
            }
        }
    private var dirty = false

    private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "Preferences executor") }

    /**
     * Identity pass-through applied to plaintext bytes before encryption in saveValues; loadValues
     * applies nothing after decrypting.
     */
    fun transform(input: ByteArray) = input

    /**
     * Values are stored as strings, so toBoolean gives true only for "true" in any letter case,
     * and a missing key gives defVal.
     */
    fun getBoolean(key: String, defVal: Boolean) = synchronized(cache) {
        cache[key]?.toBoolean() ?: defVal
    }

    fun getString(key: String, defVal: String?) = synchronized(cache) {
        cache[key] ?: defVal
    }

    private fun loadValues(key: SecretKey) {
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        // One cipher instance is reused, and each init resets it with the entry's own IV, so the
        // key and the value decrypt independently.
        prefs.all.forEach { (encryptedKey, value) ->
            try {
                // Key and value are each stored as "<ciphertext>.<iv>"
                val encryptedKeyParts = encryptedKey.split('.')
                val keyValueParts = value.toString().split('.')

                val encryptedKeyBytes = Base64.decode(encryptedKeyParts[0], Base64.NO_WRAP or Base64.NO_PADDING)
                val keyIv = Base64.decode(encryptedKeyParts[1], Base64.NO_WRAP or Base64.NO_PADDING)

                cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(keyIv))

                val decryptedKey = cipher.doFinal(encryptedKeyBytes)
                val valueIv = Base64.decode(keyValueParts[1], Base64.NO_WRAP or Base64.NO_PADDING)

                cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(valueIv))

                val decryptedValue = cipher.doFinal(
                    Base64.decode(keyValueParts[0], Base64.NO_WRAP or Base64.NO_PADDING)
                )

                // Entries whose decrypted value is empty are skipped, so such a key reads back as
                // the caller's default.
                if (decryptedValue.isNotEmpty()) {
                    cache[String(decryptedKey, 0, decryptedKey.contentLength(), Charsets.UTF_8)] =
                        String(decryptedValue, 0, decryptedValue.contentLength(), Charsets.UTF_8)
                }
            } catch (e: Throwable) {
                "loadValues: error for ek: $encryptedKey, val: $value".je(e)
            }
        }

        // Only key names go into the log, never values.
        val dump = cache.map { (key, _) ->
            "key: $key"
        }.joinToString("\n\t")

        "loadValues: finished with $dump".i()
    }

    @SuppressLint("ApplySharedPref")
    private fun saveValues(key: SecretKey) {
        // Nothing is written unless dirty is set, so an unchanged cache leaves the stored file as
        // it is.
        if (!synchronized(cache) { dirty }) {
            return
        }

        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        synchronized(cache) {
            // clear() followed by commit() replaces the whole file, so entries that failed to
            // decrypt on load are dropped on save.
            with(prefs.edit().clear()) {
                val rnd = SecureRandom()
                // The single 16-byte buffer, matching the AES block size, is refilled with random
                // bytes before each init, so every key and every value gets its own IV.
                val iv = ByteArray(16)
                dirty = false
                cache.forEach { (prefKey, value) ->
                    rnd.nextBytes(iv)

                    cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv))

                    val encryptedKey = cipher.doFinal(transform(prefKey.toByteArray(Charsets.UTF_8)))
                    // cipher.iv returns the IV just given to init; it is stored after the dot so
                    // loadValues can rebuild the IvParameterSpec.
                    val encryptedKeySalt = cipher.iv

                    val encryptedKeyString = "${Base64.encodeToString(encryptedKey, Base64.NO_WRAP or Base64.NO_PADDING)}.${Base64.encodeToString(encryptedKeySalt, Base64.NO_WRAP or Base64.NO_PADDING)}"

                    rnd.nextBytes(iv)

                    cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv))

                    val encryptedValue = cipher.doFinal(transform(value.toByteArray(Charsets.UTF_8)))
                    val encryptedValueSalt = cipher.iv

                    val encryptedValueString = "${Base64.encodeToString(encryptedValue, Base64.NO_WRAP or Base64.NO_PADDING)}.${Base64.encodeToString(encryptedValueSalt, Base64.NO_WRAP or Base64.NO_PADDING)}"

                    putString(encryptedKeyString, encryptedValueString)
                }

                // commit writes synchronously, so the disk write finishes while the cache lock is
                // still held.
                commit()
            }
        }
    }
}
