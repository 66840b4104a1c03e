package crypto;

import app.network2.CryptoProvider;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES provider behind CryptoProvider: transform encrypts, transformWithMode runs the given
 * Cipher mode (Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE) with the given key.
 */
public final class DefaultCryptoProvider extends CryptoProvider {
    @Override
    public byte[] transform(byte[] data, byte[] key) {
        return transformWithMode(data, key, Cipher.ENCRYPT_MODE);
    }

    @Override
    public byte[] transformWithMode(byte[] data, byte[] key, int mode) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES transform failed", e);
        }
    }
}
