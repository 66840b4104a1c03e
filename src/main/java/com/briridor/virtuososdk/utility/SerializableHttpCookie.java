/*
 * Turns an HttpCookie into a hex string of Java-serialized bytes and back. encode puts the cookie
 * in the transient cookie field and serializes this object, whose writeObject writes the cookie's
 * attributes one by one. decode reverses the hex and deserializes a fresh instance through
 * readObject, then returns its rebuilt cookie. httpOnly and whenCreated are read and written by
 * reflection on HttpCookie's private fields, falling back to false and 0 when those fields cannot
 * be reached. I/O and class-lookup failures end as a logged null rather than an exception.
 */
package com.briridor.virtuososdk.utility;

import android.util.Log;
import com.briridor.common.utility.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.HttpCookie;

public class SerializableHttpCookie implements Serializable {
    /**
     * Hex strings encoded earlier still deserialize only while this value and the field order in
     * writeObject and readObject stay unchanged.
     */
    private static final long serialVersionUID = 6374381323722046732L;

    /**
     * Marked transient because writeObject writes the cookie field by field instead of using
     * default serialization.
     */
    private transient HttpCookie cookie;
    /**
     * Cached Field handles that are looked up again on every reflective access; they are not
     * written to the stream, since writeObject never calls defaultWriteObject.
     */
    private Field httpOnlyField;
    private Field whenCreatedField;


    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking makes negative bytes positive and the padding keeps two digits per byte:
            // byte -1 gives 255, "ff", and byte 10 gives "0a".
            int v = b & 0xFF;
            if (v < 16) sb.append('0');
            sb.append(Integer.toHexString(v));
        }
        return sb.toString();
    }

    private void setWhenCreated(long whenCreated) {
        try {
            loadWhenCreatedField();
            whenCreatedField.setLong(cookie, whenCreated);
        } catch (NoSuchFieldException ex) {
            if (Logger.isLoggable(Log.INFO)) 
                Logger.info("No whencreated field " + ex.getLocalizedMessage());
        } catch (Exception ex) {
            Logger.warn("Issue getting whencreated field", ex);
        }
    }

    private void setHttpOnly(boolean httpOnly) {
        try {
            loadHttpOnlyField();
            httpOnlyField.set(cookie, Boolean.valueOf(httpOnly));
        } catch (NoSuchFieldException ex) {
            if (Logger.isLoggable(Log.INFO)) 
                Logger.info("No http field " + ex.getLocalizedMessage());
        } catch (Exception ex) {
            Logger.warn("Issue getting http field", ex);
        }
    }

    private boolean isHttpOnly() {
        try {
            loadHttpOnlyField();
            // Boolean.TRUE.equals also treats a null field value as false.
            return Boolean.TRUE.equals(httpOnlyField.get(cookie));
        } catch (NoSuchFieldException ex) {
            if (Logger.isLoggable(Log.INFO)) 
                Logger.info("No http field " + ex.getLocalizedMessage());
        } catch (Exception ex) {
            Logger.warn("Issue getting http field", ex);
        }
        return false;
    }

    private byte[] hexToBytes(String hexString) {
        int length = hexString.length();
        // Expects an even number of hex digits, with two characters making one byte.
        byte[] bytes = new byte[length / 2];
        for (int pos = 0, bytePos = 0; pos < length; pos += 2, bytePos++) {
            // The high digit is shifted and the low digit added: "ff" gives (byte)240 = -16, plus
            // 15 is -1, the byte 0xFF that bytesToHex turned into "ff".
            bytes[bytePos] = (byte) (Character.digit(hexString.charAt(pos), 16) << 4);
            bytes[bytePos] += (byte) Character.digit(hexString.charAt(pos + 1), 16);
        }
        return bytes;
    }

    private long getWhenCreated() {
        try {
            loadWhenCreatedField();
            return (whenCreatedField.getLong(cookie));
        } catch (NoSuchFieldException ex) {
            if (Logger.isLoggable(Log.INFO)) 
                Logger.info("No whencreated field " + ex.getLocalizedMessage());
        } catch (Exception ex) {
            Logger.warn("Issue getting whencreated field", ex);
        }
        // When the creation time cannot be read, 0 is returned and written to the stream as is.
        return 0;
    }

    private void loadHttpOnlyField() throws NoSuchFieldException {
        // Looks the field up on the cookie's runtime class, so a subclass of HttpCookie would not
        // declare it and would raise NoSuchFieldException.
        httpOnlyField = cookie.getClass().getDeclaredField("httpOnly");
        httpOnlyField.setAccessible(true);
    }

    private void loadWhenCreatedField() throws NoSuchFieldException {
        whenCreatedField = cookie.getClass().getDeclaredField("whenCreated");
        whenCreatedField.setAccessible(true);
    }

    /**
     * Reads values in exactly the order and types writeObject wrote them: name, value, comment,
     * comment URL, domain, max age, path, port list, version, secure, discard, httpOnly, creation
     * time.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        // A null name fails with IOException, which decode turns into a null result; a null value
        // becomes an empty string, so the rebuilt cookie never holds a null value.
        if (name == null) throw new IOException("Invalid cookie");
        if (value == null) value = "";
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
        // Set last so the stored creation time replaces the one the constructor just assigned.
        setWhenCreated(in.readLong());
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
        out.writeLong(getWhenCreated());
    }

    public HttpCookie decode(String encodedCookie) {
        byte[] bytes = hexToBytes(encodedCookie);
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        HttpCookie cookie = null;
        try {
            ObjectInputStream ois = new ObjectInputStream(bis);
            // The stream holds a whole SerializableHttpCookie, so readObject rebuilds the cookie
            // inside a new instance and this instance's cookie field is left untouched.
            SerializableHttpCookie newSC = (SerializableHttpCookie) ois.readObject();
            cookie = newSC.cookie;
        } catch (IOException e) {
            if (Logger.isLoggable(Log.DEBUG)) 
                Logger.debug("IOException in decodeCookie",e);
        } catch (ClassNotFoundException e) {
            if (Logger.isLoggable(Log.DEBUG)) 
                Logger.debug("ClassNotFoundException in decodeCookie",e);
        }
        return (cookie);
    }

    public String encode(HttpCookie cookie) {
        String encodedCookie = null;
        // The cookie stays in this instance after the call, because writeObject reads it from this
        // field.
        this.cookie = cookie;
        ByteArrayOutputStream oos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream outputStream = new ObjectOutputStream(oos);
            // Serializing this wrapper is what drives writeObject.
            outputStream.writeObject(this);
        } catch (IOException e) {
            if (Logger.isLoggable(Log.DEBUG)) 
                Logger.debug("IOException in encodeCookie",e);
            // A write failure returns null, and no partial hex is returned.
            return (null);
        }
        encodedCookie = bytesToHex(oos.toByteArray());
        return (encodedCookie);
    }

}
