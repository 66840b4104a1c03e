/*
 * Loads a client key store and a trust store from two files named client and trust in one
 * directory, keeps them current with a FileObserver, and builds an SSLSocketFactory from them.
 * Construction through newManager picks the directory, loads both stores and starts watching,
 * after which observer events replace clientStore or trustStore in place. getSocketFactory uses
 * the platform defaults while the trust store is missing or empty, and otherwise hands both stores
 * to SslConfig. The client store is opened with a password made by hashing the authority, and the
 * trust store is opened with no password.
 */
package net.fenratec

import android.os.FileObserver
import android.text.TextUtils
import android.util.Base64
import app.download3.CacheManager
import com.briridor.common.utility.Logger
import com.briridor.common.utility.StoragePaths
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory

/**
 * An empty authority fails with IllegalArgumentException before any file is touched, and a
 * KeyStoreException thrown while loading a store passes out of construction, which is why
 * newManager declares it.
 */
class KeyStoreManager private constructor(root: String?, authority: String, enabled: Boolean) {
    private var clientDirty = false
    private var trustDirty = false
    /**
     * Created on first read and cached; if getInstance fails the field stays null, so the next
     * read tries again.
     */
    private var trustManagerFactory: TrustManagerFactory? = null
        get() {
            if (field == null) {
                try {
                    field = TrustManagerFactory
                            .getInstance(TrustManagerFactory.getDefaultAlgorithm())
                    field!!.init(null as KeyStore?)
                } catch (e: NoSuchAlgorithmException) {
                } catch (e: KeyStoreException) {
                }

            }

            return field
        }
        private set
    /**
     * File names are appended straight onto this prefix; if it stays empty, no store is loaded and
     * no observer is created, so both stores remain null.
     */
    private var directory = ""
    var clientStore: KeyStore? = null
        private set
    var trustStore: KeyStore? = null
        private set
    var observer: FileObserver? = null
        private set

    val authority: String

    init {

        if (TextUtils.isEmpty(authority)) {
            throw IllegalArgumentException("Invalid authority")
        }
        this.authority = authority
        // The fallback paths are used as returned, with no slash added.
        if (TextUtils.isEmpty(root)) {
            Logger.info("Prepared keystore root unavailable")
            val path = StoragePaths.getRootPath()
            if (path != null) {
                directory = path
            } else {
                val externalPath = CacheManager.getInstance().context.getExternalFilesDir(null)
                val externalDir = externalPath?.absolutePath
                if (externalDir != null) {
                    directory = externalDir
                }
            }
        } else {
            // A slash is appended only when root does not end with one, so "/data/keys" becomes
            // "/data/keys/"; a root that already ends with a slash is used unchanged.
            directory = root + (if (!root!!.endsWith("/")) "/" else "")
        }
        // Loading happens before startWatching, so events only ever replace stores that already
        // had a first load.
        if (!(TextUtils.isEmpty(directory))) {
            clientStore = loadKeyStore(false)
            trustStore = loadKeyStore(true)

            // onEvent is called on the FileObserver's own thread, so clientStore and trustStore
            // can be swapped while other code is reading them.
            observer = object : FileObserver(directory, FileObserver.CLOSE_WRITE or FileObserver.DELETE or FileObserver.DELETE_SELF) {
                override fun onEvent(event: Int, path: String?) {
                    when (event) {
                        CLOSE_WRITE, DELETE -> {
                            Logger.info("Handling keystore observer event")
                            var trust = false
                            var valid = true
                            // A name is checked for "trust" before "client", so a name holding
                            // both counts as the trust store; for example, closing a written
                            // "client.tmp" reloads clientStore, and names matching neither are
                            // ignored.
                            if (path!!.contains("trust")) {
                                // a set dirty flag swallows one event
                                if (trustDirty) {
                                    trustDirty = false
                                    trust = true
                                    valid = false
                                } else {
                                    trust = true
                                    valid = true
                                }
                            } else if (path.contains("client")) {
                                // a set dirty flag swallows one event
                                if (clientDirty) {
                                    clientDirty = false
                                    valid = false
                                } else {
                                    valid = true
                                }
                            } else {
                                valid = false
                            }

                            // A reload that cannot read the file logs the problem inside
                            // loadKeyStore and sets the store to null instead of keeping the
                            // previous one.
                            if (valid) {
                                try {
                                    if (trust) {
                                        trustStore = loadKeyStore(true)
                                    } else {
                                        clientStore = loadKeyStore(false)
                                    }
                                } catch (e: KeyStoreException) {
                                    Logger.error("problem reloading KeyStore", e)
                                }

                            }
                        }
                        // Once the watched directory itself is gone the files no longer exist, so
                        // both reloads produce empty stores.
                        DELETE_SELF -> try {
                            clientStore = loadKeyStore(false)
                            trustStore = loadKeyStore(true)
                        } catch (e: KeyStoreException) {
                            Logger.error("problem reloading KeyStore", e)
                        }

                    }
                }
            }
            observer?.startWatching()
        }

    }

    @Throws(NoSuchAlgorithmException::class, KeyManagementException::class, KeyStoreException::class,
            UnrecoverableKeyException::class, IOException::class)
    fun getSocketFactory(): SSLSocketFactory {
        // A null or empty trust store takes this branch: a TLSv1.2 context with no client keys and
        // the platform's default trust managers.
        if (trustStore == null || trustStore!!.size() == 0) {
            val sslContext = SSLContext.getInstance("TLSv1.2")
            val kmf = KeyManagerFactory
                    .getInstance(KeyManagerFactory.getDefaultAlgorithm())
            kmf.init(null, null)
            val tmf = trustManagerFactory

            sslContext.init(kmf.getKeyManagers(), tmf!!.trustManagers, SecureRandom())
            // This also replaces the process-wide default SSLContext, not only the factory
            // returned here.
            SSLContext.setDefault(sslContext)
            return sslContext.socketFactory
        } else {
            // Here the client store's password is the hashed authority, matching the one it was
            // loaded with.
            val config = SslConfig(clientStore, getPassword(false), trustStore)

            return config.getSocketFactory()
        }
    }

    internal fun getPassword(trust: Boolean): String? {
        // The authority is never empty after construction, so the hash is non-null and the !! in
        // getPasswordChars holds.
        return if (trust) null else hashString(authority)
    }

    internal fun getPasswordChars(trust: Boolean): CharArray? {
        return if (trust) null else getPassword(trust)!!.toCharArray()
    }

    @Throws(KeyStoreException::class)
    internal fun loadKeyStore(trust: Boolean): KeyStore? {
        val file = getKeyStoreFile(trust)
        var fin: FileInputStream? = null
        var store: KeyStore? = null
        try {

            // A missing file leaves fin null, and loading a KeyStore from a null stream gives an
            // empty, initialized store rather than an error.
            if (file.exists()) {
                fin = FileInputStream(file)
            }
            store = readDefaultKeyStore(fin, trust)
        } catch (e: NoSuchAlgorithmException) {
            Logger.error("alg problem loading", e)
        } catch (e: CertificateException) {
            Logger.error("ce problem loading", e)
        } catch (e: FileNotFoundException) {
            Logger.error("fnf problem loading", e)
        } catch (e: IOException) {
            Logger.error("io problem loading", e)
            // On a read failure the store currently held for the same role is passed to saveKeys,
            // and any exception from that call is discarded; the method still returns null.
            try {
                saveKeys(if (trust) trustStore else clientStore, getPasswordChars(trust))
            } catch (e1: Exception) {
            }

        } finally {
            // readKeyStore has already closed this stream, so this is a second close of the same
            // stream.
            if (fin != null) {
                try {
                    fin.close()
                } catch (e: IOException) {
                    Logger.error("problem closing fin", e)
                }

            }
        }
        return store
    }

    @Throws(IOException::class, NoSuchAlgorithmException::class, CertificateException::class, KeyStoreException::class)
    internal fun readKeyStore(`is`: InputStream?, type: String,
                              password: CharArray?): KeyStore {
        Logger.debug("requested KeyStore Type is: $type")
        Logger.debug("Default KeyStore Type is: " + KeyStore.getDefaultType())
        val store: KeyStore
        try {
            store = KeyStore.getInstance(type)
            // The stream is closed in the finally block whether or not load succeeds, so callers
            // must not reuse it.
            store.load(`is`, password)
        } finally {
            if (`is` != null) {
                try {
                `is`.close() } catch (e: IOException) {
                    Logger.error("problem closing input on load", e)
                }
            }
        }
        return store
    }

    @Throws(KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class, IOException::class)
    internal fun readDefaultKeyStore(`is`: InputStream?, trust: Boolean): KeyStore {
        return readKeyStore(`is`, KeyStore.getDefaultType(), getPasswordChars(trust))
    }

    internal fun getKeyStoreFile(trust: Boolean): File {
        return File(getKeyStorePath(trust))
    }

    internal fun getKeyStorePath(trust: Boolean): String {
        // With directory "/data/keys/" this gives "/data/keys/trust" for the trust store and
        // "/data/keys/client" for the client store.
        return directory + (if (trust) "trust" else "client")
    }

    companion object {

        @JvmStatic
        @Throws(KeyStoreException::class)
        fun newManager(root: String?, authority: String): KeyStoreManager {
            return KeyStoreManager(root, authority, true)
        }

        @Throws(KeyStoreException::class, UnrecoverableKeyException::class, NoSuchAlgorithmException::class)
        fun saveKeys(keys: KeyStore?, password: CharArray?) {
            // intentionally a no-op
        }

        fun hashString(input: String?): String? {
            if (input == null)
                return null

            var hash: ByteArray? = null
            try {
                // The result is the hex of a 16-byte digest, so the password is 32 lowercase hex
                // characters.
                val md = MessageDigest.getInstance("MD5")
                md.update(input.toByteArray())
                hash = md.digest()
            } catch (e: NoSuchAlgorithmException) {
                // If MD5 is unavailable, the hex of the Base64 bytes of the input is used, which
                // makes the password length depend on the input.
                hash = Base64.encode(input.toByteArray(),
                        Base64.NO_PADDING or Base64.NO_WRAP)
            }

            return toHex(hash!!)
        }

        fun toHex(hash: ByteArray): String {
            val hex = StringBuilder(hash.size * 2)

            hash
                    .forEach {
                        // Masking turns a negative byte into 0..255, so byte -1 becomes 0xff and
                        // prints "ff".
                        val b = it.toInt() and 0xff

                        // Pads values below 16 so that each byte gives exactly two characters; for
                        // example, byte 10 becomes "0a" rather than "a".
                        if (b < 0x10) {
                            hex.append("0")
                        }

                        hex.append(Integer.toHexString(b))
                    }

            return hex.toString()
        }
    }
}
