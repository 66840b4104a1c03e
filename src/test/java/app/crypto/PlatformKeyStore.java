/*
 * Registers a JCA provider named "AndroidKeyStore" whose key store and AES key generator share one
 * static alias-to-key map, so a key made through the generator is found again through a KeyStore
 * lookup by its alias. install must run before any getInstance call names this provider. The
 * generator takes its alias and size from the KeyGenParameterSpec given to init, then makes a
 * software AES key and files it under that alias. uninstall drops the provider and empties the
 * map, so the next install starts with no keys.
 */
package app.crypto;

import android.security.keystore.KeyGenParameterSpec;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Test stand-in for the device's "AndroidKeyStore" (Robolectric has none; not the platform's code):
 * AES keys made with KeyGenerator.getInstance("AES", "AndroidKeyStore") and a KeyGenParameterSpec are
 * kept under the spec's alias, and KeyStore.getInstance("AndroidKeyStore") finds them, as on a device.
 * The keys are plain JCA AES keys, so the app's own Cipher code encrypts and decrypts for real.
 */
public final class PlatformKeyStore extends Provider {
    public static final String NAME = "AndroidKeyStore";
    /** alias -> key, like the keys the device keeps across app starts. */
    public static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

    /**
     * JCA creates the mapped classes by reflection through their public no-argument constructors,
     * so Generator and Store must stay public. With the "KeyGenerator.AES" entry,
     * getInstance("AES", NAME) resolves to Generator.
     */
    private PlatformKeyStore() {
        super(NAME, "1.0", "test stand-in for the platform key store");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
    }

    /** Installs the key store, with the keys it holds. */
    public static void install() {
        // addProvider does nothing when a provider of the same name is already installed, so
        // removing first leaves exactly one registration after repeated installs. KEYS is not
        // cleared here, so keys made before a reinstall are still found.
        Security.removeProvider(NAME);
        Security.addProvider(new PlatformKeyStore());
    }

    public static void uninstall() {
        Security.removeProvider(NAME);
        KEYS.clear();
    }

    /**
     * Only the spec form of init sets alias; without it, alias stays null, KEYS.put throws
     * NullPointerException, and engineGenerateKey wraps that in IllegalStateException. The size
     * stays 256 bits unless the spec names one.
     */
    public static final class Generator extends KeyGeneratorSpi {
        private String alias;
        private int size = 256;

        @Override protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("the key store needs a KeyGenParameterSpec");
        }

        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            // Any other spec type fails this cast with ClassCastException. A spec built with a
            // size of 128 gives a 128-bit key; a spec with no size, which reports zero or less,
            // keeps 256.
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            alias = spec.getKeystoreAlias();
            if (spec.getKeySize() > 0) size = spec.getKeySize();
        }

        @Override protected void engineInit(int keySize, SecureRandom random) {
            throw new IllegalStateException("the key store needs a KeyGenParameterSpec");
        }

        /**
         * Each call makes a new SunJCE generator. Generating twice under one alias overwrites the
         * first key, so later lookups return only the newest.
         */
        @Override protected SecretKey engineGenerateKey() {
            try {
                KeyGenerator aes = KeyGenerator.getInstance("AES", "SunJCE");
                aes.init(size);
                SecretKey key = aes.generateKey();
                KEYS.put(alias, key);
                return key;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Holds no state of its own; every method reads or writes the shared KEYS. Passwords and
     * protection parameters are ignored, only secret keys are kept, and certificate queries answer
     * null or false. engineLoad and engineStore do nothing, so the KeyStore.load call a caller
     * must make succeeds and keys live in memory only.
     */
    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        @Override public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter p) {
            SecretKey key = KEYS.get(alias);
            return key == null ? null : new KeyStore.SecretKeyEntry(key);
        }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        @Override public Date engineGetCreationDate(String alias) { return null; }
        /**
         * A non-secret key, such as a private key, fails this cast with ClassCastException.
         */
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            KEYS.put(alias, (SecretKey) key);
        }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        /**
         * The enumeration walks a live view of the concurrent map, so it does not fail when keys
         * change during iteration.
         */
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }
}
