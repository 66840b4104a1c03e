/*
 * Turns an HttpCookie into a hex string and back. encode serializes this wrapper, whose
 * writeObject writes the cookie's fields one by one, and decode reverses it through readObject.
 * Decoding first uses a stream that accepts only this class, then retries with
 * ClassAwareObjectInputStream on ClassNotFoundException. Failures are swallowed and come back as
 * null.
 */
package net.garvevia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.HttpCookie;

/**
 * Serializable wrapper around {@link java.net.HttpCookie}, encoded as a hex string.
 */
public class SerializableCookie implements Serializable {
    /**
     * This must stay unchanged for strings encoded earlier to decode. A mismatch raises
     * InvalidClassException, which decode turns into null.
     */
    private static final long serialVersionUID = 6374381323722046732L;

    public static final String TAG = SerializableCookie.class.getSimpleName();

    /**
     * Transient, so default serialization skips it; writeObject and readObject carry its fields
     * instead.
     */
    public transient HttpCookie cookie;

    public String encode(HttpCookie cookie) {
        // Stored on the instance because writeObject reads the cookie from this field.
        this.cookie = cookie;

        // Using stream.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream outputStream = new ObjectOutputStream(bos);
            outputStream.writeObject(this);
        } catch (IOException e) {
            // Any IOException makes encode return null instead of a partial string.
            return null;
        }

        return toHex(bos.toByteArray());
    }

    public HttpCookie decode(CharSequence str) {

        // Using stream.
        HttpCookie cookieResult = null;
        try {
            byte[] bytes = hexToBytes(str);

            try {
                // Any class name other than this one, or any proxy, raises InvalidClassException.
                // That is an IOException, so such data decodes to null.
                ObjectInputStream ois = newCookieInputStream(new ByteArrayInputStream(bytes));
                cookieResult = ((SerializableCookie) ois.readObject()).cookie;
            } catch (IOException e) {
                // Unreadable data yields no cookie.
            } catch (ClassNotFoundException e) {
                try {
                    // The retry replaces every stream descriptor with this class's local one.
                    ObjectInputStream ois = new ClassAwareObjectInputStream(new ByteArrayInputStream(bytes), SerializableCookie.class);
                    cookieResult = ((SerializableCookie) ois.readObject()).cookie;
                } catch (Exception ex) {}
            }
            new StringBuilder().append("decodeCookie result ").append(cookieResult);
        } catch (NullPointerException e) {
            // Reached on a null str, since hexToBytes calls length(), or when the stream holds a
            // null object and .cookie is read from it.
            return null;
        }
        return cookieResult;
    }

    private static ObjectInputStream newCookieInputStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!SerializableCookie.class.getName().equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in cookie data");
                }
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                throw new InvalidClassException("Unexpected proxy class in cookie data");
            }
        };
    }

    /**
     * Reads in exactly writeObject's order: name, value, comment, comment URL, domain, max age,
     * path, port list, version, secure, discard, httpOnly. Changing either method alone breaks
     * every stored string.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        cookie = new HttpCookie(name, value);
        cookie.setComment((String) in.readObject());
        cookie.setCommentURL((String) in.readObject());
        cookie.setDomain((String) in.readObject());
        cookie.setMaxAge(in.readLong());
        cookie.setPath((String) in.readObject());
        cookie.setPortlist((String) in.readObject());
        cookie.setVersion(in.readInt());
        cookie.setSecure(in.readBoolean());
        cookie.setDiscard(in.readBoolean());
        setHttpOnly(in.readBoolean());
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getComment());
        out.writeObject(cookie.getCommentURL());
        out.writeObject(cookie.getDomain());
        out.writeLong(cookie.getMaxAge());
        out.writeObject(cookie.getPath());
        out.writeObject(cookie.getPortlist());
        out.writeInt(cookie.getVersion());
        out.writeBoolean(cookie.getSecure());
        out.writeBoolean(cookie.getDiscard());
        out.writeBoolean(isHttpOnly());
    }

    public Field httpOnlyField;

    public final boolean isHttpOnly() {
        try {
            initHttpOnlyField();
            return (Boolean) httpOnlyField.get(cookie);
        } catch (Exception e) {}
        // Any reflection failure, or a null cookie, reports false.
        return false;
    }

    public final void setHttpOnly(boolean httpOnly) {
        try {
            initHttpOnlyField();
            httpOnlyField.set(cookie, httpOnly);
        } catch (Exception e) {}
    }

    // HttpCookie keeps the httpOnly flag in a private field.
    public final void initHttpOnlyField() throws NoSuchFieldException {
        httpOnlyField = cookie.getClass().getDeclaredField("httpOnly");
        httpOnlyField.setAccessible(true);
    }

    public final String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking gives 0..255, so -1 becomes 255 and prints ff. Values below 16 get a leading
            // zero (10 prints 0a), which keeps two characters per byte.
            int intVal = b & 0xff;
            if (intVal < 0x10)
                sb.append('0');
            sb.append(Integer.toHexString(intVal));
        }
        return sb.toString();
    }

    public final byte[] hexToBytes(CharSequence str) {
        int len = str.length();
        byte[] data = new byte[len / 2];
        // Reads pairs of characters, and an odd final character is skipped, so "0aff1" gives
        // {0x0a, (byte) 0xff}. An empty string gives an empty array, whose stream header read then
        // fails, and decode returns null.
        for (int i = 0; i + 1 < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4)
                    + Character.digit(str.charAt(i + 1), 16));
        }
        return data;
    }
}
