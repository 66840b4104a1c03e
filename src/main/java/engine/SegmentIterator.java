package engine;

import android.database.Cursor;
import android.database.CursorWrapper;

import download.service.Segment;

import java.util.function.Function;

/**
 * An open cursor on stored segment rows that hands out one Segment per row. The caller must close it.
 * setOffset skips rows from the start; setLimit caps the number of rows handed out (0 = no cap).
 */
public class SegmentIterator extends CursorWrapper {
    public final Function<Cursor, Segment> factory;
    public int offset = 0;
    public int limit = 0;
    public int served = 0;

    public SegmentIterator(Cursor cursor, Function<Cursor, Segment> factory) {
        super(cursor);
        this.factory = factory;
    }

    public void setOffset(int offset) {
        this.offset = offset;
        if (getPosition() < offset - 1) moveToPosition(offset - 1);
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int size() {
        return Math.max(0, getCount() - offset);
    }

    public boolean hasNext() {
        if (isClosed()) return false;
        if (limit > 0 && served >= limit) return false;
        int pos = Math.max(getPosition(), offset - 1);
        return pos + 1 < getCount();
    }

    public Segment next() {
        if (!hasNext()) return null;
        if (getPosition() < offset - 1) moveToPosition(offset - 1);
        if (!moveToNext()) return null;
        served++;
        return factory.apply(getWrappedCursor());
    }
}
