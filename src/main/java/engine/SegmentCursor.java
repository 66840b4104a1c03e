/*
 * Pages through the wrapped cursor: setOffset parks the position just before the offset row, and
 * hasNext and next step one row at a time. Each step counts a served row against the limit and
 * reads that row's columns by name into a record.
 */
package engine;

import android.database.Cursor;
import android.database.CursorWrapper;

import model.SegmentRecord;

/**
 * An open cursor on stored segment rows (fragment table) that hands out light SegmentRecords
 * (_id, assetUrl, filePath, errorType) for the local proxy's path map. The caller must close it.
 */
public class SegmentCursor extends CursorWrapper {
    public int offset = 0;
    public int limit = 0;
    public int served = 0;

    public SegmentCursor(Cursor cursor) {
        super(cursor);
    }

    public void setOffset(int offset) {
        this.offset = offset;
        // It only moves forward. For example, offset 3 from the start position -1 moves to 2, so
        // the next moveToNext reads zero-based row 3.
        if (getPosition() < offset - 1) moveToPosition(offset - 1);
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public boolean hasNext() {
        if (isClosed()) return false;
        // A limit of 0 means no cap; served is never reset.
        if (limit > 0 && served >= limit) return false;
        // Example: position -1, offset 3 gives pos 2, so this is true for 4 rows and false for 3.
        int pos = Math.max(getPosition(), offset - 1);
        return pos + 1 < getCount();
    }

    public SegmentRecord next() {
        if (!hasNext()) return null;
        if (getPosition() < offset - 1) moveToPosition(offset - 1);
        if (!moveToNext()) return null;
        served++;
        int idCol = getColumnIndex("_id");
        int urlCol = getColumnIndex("assetUrl");
        int pathCol = getColumnIndex("filePath");
        int stateCol = getColumnIndex("errorType");
        // Absent columns give id -1, null URL and path, and state 0.
        SegmentRecord record = new SegmentRecord(idCol < 0 ? -1 : getInt(idCol),
                urlCol < 0 ? null : getString(urlCol),
                pathCol < 0 ? null : getString(pathCol),
                stateCol < 0 ? 0 : getInt(stateCol));
        int mimeCol = getColumnIndex("mimeType");
        int sizeCol = getColumnIndex("expectedSize");
        if (mimeCol >= 0) record.mimeType = getString(mimeCol);
        // A missing or NULL size leaves the record's own default.
        if (sizeCol >= 0 && !isNull(sizeCol)) record.expectedSize = getDouble(sizeCol);
        return record;
    }
}
