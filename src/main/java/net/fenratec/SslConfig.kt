/*
 * Builds a TLS SSLContext once, at construction, from an optional key store with its password and
 * an optional trust store, and exposes that context's socket factory. Construction throws an
 * IOException when building the context fails.
 */
package net.fenratec

import com.briridor.common.utility.Logger
import java.io.IOException
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

/**
 * Holds SSL related settings
 */
class SslConfig(
    private val keyStore: KeyStore? = null,
    private val keyStorePassword: String? = null,
    private val trustStore: KeyStore? = null
) {

    /** [SSLContext] used to create the [SSLSocketFactory] */
    private var sslContext: SSLContext = createSslContext()

    /**
     * [SSLSocketFactory] of the [SSLContext]
     */
    fun getSocketFactory(): SSLSocketFactory = sslContext.socketFactory

    /**
     * Creates an [SSLContext] with TLS protocol
     */
    private fun createSslContext(): SSLContext {
        try {
            return SSLContext.getInstance("TLS").apply {
                init(
                    KeyManagersBuilder(keyStore, keyStorePassword).build(),
                    TrustManagersBuilder(trustStore).build(),
                    null
                )
            }
        } catch (e: Exception) {
            Logger.debug("This exception was caught and handled.  Throwing new IOException.", e)
            // Only the message carries over; the original exception is not attached as the cause.
            throw IOException(e.message)
        }
    }

    override fun equals(other: Any?): Boolean {
        // The stores are not compared, so any two SslConfig instances are equal, which matches the
        // class-wide hash code below.
        return other != null && other::class.java == SslConfig::class.java
    }

    override fun hashCode(): Int {
        return SslConfig::class.java.hashCode()
    }

    companion object
}
