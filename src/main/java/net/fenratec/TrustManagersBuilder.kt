package net.fenratec

import java.security.KeyStore
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory

/**
 * Builds the trust managers of an [SslConfig] from a trust store. Without a trust store there are
 * none, and the SSLContext trusts the system's certificate authorities.
 */
class TrustManagersBuilder(private val trustStore: KeyStore?) {
    fun build(): Array<TrustManager>? {
        val store = trustStore ?: return null
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(store)
        return factory.trustManagers
    }
}
