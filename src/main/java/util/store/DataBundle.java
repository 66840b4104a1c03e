/*
 * Declares a store of typed values keyed by string. It has put and get methods per value type,
 * nested DataList and DataBundle values, a key check and key enumeration.
 */
package util.store;

import java.util.Enumeration;

public interface DataBundle {

    public void putInt(String key, int value);

    public void putDouble(String key, double value);

    public void putString(String key, String value);

    public void putText(String key, String value);

    public void putBoolean(String key, boolean value);

    public void putBytes(String key, byte[] value);

    public void putList(String key, DataList value);

    public void putBundle(String key, DataBundle value);

    public int getInt(String key);

    public short getShort(String key);

    public double getDouble(String key);

    public String getString(String key);

    public String getText(String key);

    public boolean getBoolean(String key);

    public byte[] getBytes(String key);

    public DataList getList(String key);

    public DataBundle getBundle(String key);

    public boolean containsKey(String key);

    /**
     * Returns a raw Enumeration, so the element type is not declared here.
     */
    public Enumeration keys();
}
