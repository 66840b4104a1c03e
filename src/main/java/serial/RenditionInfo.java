/*
 * Converts a Serializable value to Java serialization bytes and back. Null counts as no value in
 * both directions, and any stream failure becomes an IllegalArgumentException.
 */
package serial;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable value into bytes and back with Java object serialization (used by
 * Common.PermissionCodec, which Base64-encodes the bytes for storage).
 */
public final class RenditionInfo {

    private RenditionInfo() {
    }

    public static byte[] serialize(Serializable object) {
        // Null in gives null out, which deserialize also turns back into null.
        if (object == null) return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot serialize " + object.getClass().getName(), e);
        }
        // Read only after the try block has closed the stream, which flushes its buffered bytes
        // into the array.
        return bytes.toByteArray();
    }

    public static Object deserialize(byte[] data) {
        // Empty data also counts as no value.
        if (data == null || data.length == 0) return null;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("Cannot deserialize stored value", e);
        }
    }
}
