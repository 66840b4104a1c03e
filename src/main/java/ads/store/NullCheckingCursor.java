package ads.store;

import android.database.Cursor;

import java.util.Arrays;
import java.util.List;

/**
 * Implementation of {@link android.database.Cursor} which checks fields as
 * part of reading from a cursor.
 * If the requested column was not in the default projection numeric and blob reads
 * throw an exception to the caller, string reads return null and isNull reports true.
 */
public class NullCheckingCursor extends DownloadCursor {
	
	/**
	 * Holds one flag per projection column. A flag is true only when that column's name is among
	 * DownloadCursor's default column names.
	 */
	public final boolean isProjected[];

	/**
	 * Reads names from the wrapped cursor for indices 0 to p.length - 1, so the cursor must have
	 * at least that many columns.
	 */
	public NullCheckingCursor(Cursor c, String[] p) {
		super(c, p);
		isProjected = new boolean[p.length];
		List<?> defaultColumnNames = Arrays.asList(DownloadCursor.defaultColumnNames());
		for(int i = 0 ; i < p.length ; i++)
		{
			isProjected[i] = defaultColumnNames.contains(getColumnName(i));
		}
	}

    public boolean isColumnAvailable(int index)
    {
		// An index at or past the projection length reports unavailable instead of throwing. A
		// negative index still throws.
		return index < isProjected.length && isProjected.length > 0 && isProjected[index];
    }

	
	/**
	 * @see android.database.Cursor#getBlob(int)
	 */
	@Override
	public byte[] getBlob(int columnIndex) {
        // "throw null" raises a NullPointerException for unavailable columns. All numeric and blob
        // getters behave this way.
        if (isColumnAvailable(columnIndex))
		    return super.getBlob(columnIndex);
        else
            throw null;
	}

	/**
	 * @see android.database.Cursor#getDouble(int)
	 */
	@Override
	public double getDouble(int columnIndex) {
        if (isColumnAvailable(columnIndex))
		return super.getDouble(columnIndex);
        else
            throw null;
	}

	/**
	 * @see android.database.Cursor#getFloat(int)
	 */
	@Override
	public float getFloat(int columnIndex) {
        if (isColumnAvailable(columnIndex))
		return super.getFloat(columnIndex);
        else
            throw null;
	}

	/**
	 * @see android.database.Cursor#getInt(int)
	 */
	@Override
	public int getInt(int columnIndex) {
        if (isColumnAvailable(columnIndex))
		return super.getInt(columnIndex);
        else
            throw null;
	}

	/**
	 * @see android.database.Cursor#getLong(int)
	 */
	@Override
	public long getLong(int columnIndex) {
        if (isColumnAvailable(columnIndex))
		return super.getLong(columnIndex);
        else
            throw null;
	}

	/** 
	 * @see android.database.Cursor#getShort(int)
	 */
	@Override
	public short getShort(int columnIndex) {
        if (isColumnAvailable(columnIndex))
		return super.getShort(columnIndex);
        else
            throw null;
    }

	/**
	 * @see android.database.Cursor#getString(int)
	 */
	@Override
	public String getString(int columnIndex) {
        // Strings also require isInsideWindow. Either failure returns null instead of throwing,
        // unlike the numeric getters.
        if (isColumnAvailable(columnIndex) && isInsideWindow(columnIndex))
            return super.getString(columnIndex);
        else
            return null;
    }

    /**
	 * @see android.database.Cursor#isNull(int)
	 */
	@Override
	public boolean isNull(int columnIndex) {
        // Unavailable or out-of-window columns read as null, consistent with getString.
        if (isColumnAvailable(columnIndex) && isInsideWindow(columnIndex))
		    return super.isNull(columnIndex);
        else
            return true;
    }
}
