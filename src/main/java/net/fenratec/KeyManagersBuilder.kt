package net.fenratec

import java.security.KeyStore
import javax.net.ssl.KeyManager
import javax.net.ssl.KeyManagerFactory

/**
 * Builds the key managers (client certificates) of an [SslConfig] from a key store and its
 * password. Without a key store there are none, and the SSLContext uses its defaults.
 */
class KeyManagersBuilder(
    private val keyStore: KeyStore?,
    private val password: String?
) {
    fun build(): Array<KeyManager>? {
        val store = keyStore ?: return null
        val factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        factory.init(store, password?.toCharArray())
        return factory.keyManagers
    }
}
