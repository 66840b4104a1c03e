/*
 * Immutable holder pairing an encrypted message string with its initialisation vector, compared
 * and hashed by both values.
 */
package auth;

import kotlin.jvm.internal.Intrinsics;

public final class EncryptedMessage {
    public final String message;
    public final String iv;

    /**
     * A null argument throws before any field is set, so a constructed object always has two
     * non-null strings.
     */
    public EncryptedMessage(String message, String iv) {
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(iv, "iv");

        this.message = message;
        this.iv = iv;
    }

    public final String getIv() {
        return this.iv;
    }

    public final String getMessage() {
        return this.message;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof EncryptedMessage))
            return false;
        EncryptedMessage encryptedMessage = (EncryptedMessage)other;
        // Equals and hashCode both use the order message then iv; keep them in step if a field is
        // added.
        if (!Intrinsics.areEqual(this.message, encryptedMessage.message))
            return false;
        return Intrinsics.areEqual(this.iv, encryptedMessage.iv);
    }

    @Override
    public int hashCode() {
        int result = this.message.hashCode();
        result = result * 31 + this.iv.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "EncryptedMessage(message=" + this.message + ", iv=" + this.iv + ')';
    }
}
