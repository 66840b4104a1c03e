/*
 * The static apply and applyWithMode forward to a replaceable shared instance that starts as
 * DefaultCryptoProvider. Reassigning instance changes the behavior for every later caller.
 */
package app.network2;

import crypto.DefaultCryptoProvider;

public abstract class CryptoProvider {
    public static CryptoProvider instance = new DefaultCryptoProvider();

    public static byte[] apply(byte[] data, byte[] key) {
        return instance.transform(data, key);
    }

    public static byte[] applyWithMode(byte[] data, byte[] key, int mode) {
        return instance.transformWithMode(data, key, mode);
    }

    public abstract byte[] transform(byte[] data, byte[] key);

    public abstract byte[] transformWithMode(byte[] data, byte[] key, int mode);
}
