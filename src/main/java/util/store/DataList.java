/*
 * Declares the position-based counterpart of DataBundle: values are appended with add methods and
 * read back by index, and size gives the count.
 */
package util.store;

public interface DataList {

    public void addInt(int value);

    public void addBoolean(boolean value);

    public void addDouble(double value);

    public void addString(String value);

    public void addText(String value);

    public void addBytes(byte[] value);

    public void addList(DataList value);

    public void addBundle(DataBundle value);

    public int size();

    public boolean getBoolean(int index);

    public int getInt(int index);

    public short getShort(int index);

    public double getDouble(int index);

    public String getString(int index);

    public String getText(int index);

    public byte[] getBytes(int index);

    public DataList getList(int index);

    public DataBundle getBundle(int index);
}
