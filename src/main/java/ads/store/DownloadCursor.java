/*
 * Presents a wrapped content cursor through a fixed list of column names, so callers index columns
 * by their position in that list rather than by their position in the underlying query. The
 * constructor builds indexMap from list positions to parent positions and fills the named
 * ColumnIndex fields for the columns that need special handling. The typed getters then read
 * through getMappedColumn. Two columns are rewritten on the way out: activePercentOfDownloads
 * becomes a progress fraction when it is read as a double or float or copied to a window, and
 * playlist becomes a path built by CommonUtil.buildPlaylistPath. fillWindow copies rows into a
 * CursorWindow under the same rules, and isInsideWindow checks the availability window and file
 * presence for the filePath and playlist columns.
 */
package ads.store;

import android.util.Log;
import android.annotation.SuppressLint;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;
import android.text.TextUtils;

import app.delete.ExpiryCalculator;
import app.injection.DatabaseHolder;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.utility.CommonUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Suppresses Android lint's DefaultLocale check for the whole class.
 */
@SuppressLint("DefaultLocale")
public class DownloadCursor extends CursorWrapper implements CrossProcessCursor {

    /**
     * These are the names this cursor exposes, in order, and a name's array position is its column
     * index for every getter.
     */
    public final String[] columnNames;

    /**
     * Keyed by every column name of the parent cursor, including names absent from the list, which
     * get listIndex -1. Names found only in the list have no entry.
     */
    public final Map<String, ColumnIndex> columnMap = new HashMap<>();

    /**
     * Tracks a data column index and a cursor column index. It will be known that a particular data index is not defined in columns
     * list with the out of bounds -1 value.
     */
    public static final class ColumnIndex {
        /**
         * Position in columnNames, or -1 when the list lacks the name.
         */
        public int listIndex;
        /**
         * Position in the wrapped cursor, or -1 when the parent lacks the column.
         */
        public int columnIndex;
        public ColumnIndex(int listIndex, int columnIndex) {
            this.columnIndex = columnIndex;
            this.listIndex = listIndex;
        }

        public static int getColumnIndex(ColumnIndex index) {
            return index.columnIndex;
        }

        /**
         * The setters return the value they stored, so an assignment can be used inline.
         */
        public static int setColumnIndex(ColumnIndex index, int columnIndex) {
            index.columnIndex = columnIndex;
            return columnIndex;
        }

        public static int getListIndex(ColumnIndex index) {
            return index.listIndex;
        }

        public static int setListIndex(ColumnIndex index, int listIndex) {
            index.listIndex = listIndex;
            return listIndex;
        }

        /**
         * Instance form of getColumnIndex; getDownloadProgress uses it to test whether the parent
         * has an activePercentOfDownloads column.
         */
        public int getColumn() { return this.columnIndex; }
    }

    // Map from a position in this.ColumnNames to the actual column index in the parent cursor
    public final int[][] indexMap;

    /**
     * Every named index starts at (-1, -1) and is filled only if the parent cursor has that
     * column. Both positions are set together, and listIndex stays -1 when the list lacks the
     * name.
     */
    public final ColumnIndex filePathIndex = new ColumnIndex(-1, -1);
    public final ColumnIndex eadIndex = new ColumnIndex(-1, -1);
    public final ColumnIndex eapIndex = new ColumnIndex(-1, -1);
    public final ColumnIndex startWindowIndex = new ColumnIndex(-1, -1);
    public final ColumnIndex endWindowIndex = new ColumnIndex(-1, -1);
    public final ColumnIndex firstPlayTimeIndex = new ColumnIndex(-1, -1);
    public final ColumnIndex completeTimeIndex = new ColumnIndex(-1, -1);
    public final ColumnIndex contentTypeIndex = new ColumnIndex(-1, -1);
    public final ColumnIndex playlistIndex = new ColumnIndex(-1, -1);
    public final ColumnIndex assetUrlIndex = new ColumnIndex(-1, -1);
    public final ColumnIndex uuidIndex = new ColumnIndex(-1, -1);
    public final ColumnIndex currentSizeIndex = new ColumnIndex(-1, -1);
    /**
     * Holds list positions, not parent positions; fillWindow writes the values at these positions
     * with putLong instead of putString.
     */
    public final Set<Integer> numericColumns = new HashSet<>();
    public final ColumnIndex spareIndex = new ColumnIndex(-1, -1);
    public final ColumnIndex hlsFragmentCompletedCountIndex = new ColumnIndex(-1, -1);
    public final ColumnIndex expectedSizeIndex = new ColumnIndex(-1, -1);
    public final ColumnIndex hlsFragmentCountIndex = new ColumnIndex(-1, -1);
    public final ColumnIndex errorTypeIndex = new ColumnIndex(-1, -1);
    public final ColumnIndex audioBitrateIndex = new ColumnIndex(-1, -1);
    public final ColumnIndex subContentTypeIndex = new ColumnIndex(-1, -1);
    public final ColumnIndex activePercentOfDownloadsIndex = new ColumnIndex(-1, -1);
    public final ColumnIndex contentLengthIndex = new ColumnIndex(-1, -1);
    public final ColumnIndex assetDownloadLimitIndex = new ColumnIndex(-1, -1);


    /**
     * Constructor. Wraps a query cursor on the content table and maps its columns onto the
     * given list of column names
     * @param cursor Cursor to get data from.
     * @param defaultColumnNames Default list of column names
     */
    public DownloadCursor(Cursor cursor, String[] defaultColumnNames) {
        super(cursor);
        // One slot per list name; each slot holds the parent column position for that list
        // position.
        indexMap = new int[defaultColumnNames.length][1];
        // Slots for names the parent cursor lacks hold -1.
        for (int[] slot : indexMap) slot[0] = -1;
        this.columnNames = defaultColumnNames;

        // indexOf finds the first list position of a name, so a name that appears twice in the
        // list maps only its first position.
        List<String> columnList = Arrays.asList(defaultColumnNames);
        for (String cName : cursor.getColumnNames()) {
            final int apinamepos = columnList.indexOf(cName);
            int pcnamepos = cursor.getColumnIndex(cName);
            columnMap.put(cName, new ColumnIndex(apinamepos, pcnamepos));
            // Parent columns that are not in the list are recorded only in columnMap and the named
            // fields, never in indexMap.
            if (apinamepos >= 0) {
                indexMap[apinamepos][0] = pcnamepos;
            }
            // The chain matches exact, case-sensitive names, and each parent name takes at most
            // one branch.
            if (cName.equals("filePath")) {
                // When the name is missing from the list, listIndex is -1, so list comparisons
                // below never match a list position.
                filePathIndex.columnIndex = pcnamepos;
                filePathIndex.listIndex = apinamepos;
            } else if (cName.equals("ead")) {
                eadIndex.columnIndex = pcnamepos;
                eadIndex.listIndex = apinamepos;
            } else if (cName.equals("eap")) {
                eapIndex.columnIndex = pcnamepos;
                eapIndex.listIndex = apinamepos;
            } else if (cName.equals("startWindow")) {
                startWindowIndex.columnIndex = pcnamepos;
                startWindowIndex.listIndex = apinamepos;
            } else if (cName.equals("endWindow")) {
                endWindowIndex.columnIndex = pcnamepos;
                endWindowIndex.listIndex = apinamepos;
            } else if (cName.equals("firstPlayTime")) {
                firstPlayTimeIndex.columnIndex = pcnamepos;
                firstPlayTimeIndex.listIndex = apinamepos;
            } else if (cName.equals("completeTime")) {
                completeTimeIndex.columnIndex = pcnamepos;
                completeTimeIndex.listIndex = apinamepos;
            } else if (cName.equals("contentType")) {
                contentTypeIndex.columnIndex = pcnamepos;
                contentTypeIndex.listIndex = apinamepos;
            } else if (cName.equals("playlist")) {
                playlistIndex.columnIndex = pcnamepos;
                playlistIndex.listIndex = apinamepos;
            } else if (cName.equals("assetUrl")) {
                assetUrlIndex.columnIndex = pcnamepos;
                assetUrlIndex.listIndex = apinamepos;
            } else if (cName.equals("uuid")) {
                uuidIndex.columnIndex = pcnamepos;
                uuidIndex.listIndex = apinamepos;
            } else if (cName.equals("audio_bitrate")) {
                audioBitrateIndex.columnIndex = pcnamepos;
                audioBitrateIndex.listIndex = apinamepos;
            } else if (cName.equals("currentSize")) {
                currentSizeIndex.columnIndex = pcnamepos;
                currentSizeIndex.listIndex = apinamepos;
                // The numeric set is limited to list positions, so a size column absent from the
                // list adds nothing to it.
                if (apinamepos != -1) numericColumns.add(apinamepos);
            } else if (cName.equals("expectedSize")) {
                expectedSizeIndex.columnIndex = pcnamepos;
                expectedSizeIndex.listIndex = apinamepos;
                if (apinamepos != -1) numericColumns.add(apinamepos);
            } else if (cName.equals("hlsFragmentCompletedCount")) {
                hlsFragmentCompletedCountIndex.columnIndex = pcnamepos;
                hlsFragmentCompletedCountIndex.listIndex = apinamepos;
                if (apinamepos != -1) numericColumns.add(apinamepos);
            } else if (cName.equals("hlsFragmentCount")) {
                hlsFragmentCountIndex.columnIndex = pcnamepos;
                hlsFragmentCountIndex.listIndex = apinamepos;
                if (apinamepos != -1) numericColumns.add(apinamepos);
            } else if (cName.equals("errorType")) {
                errorTypeIndex.columnIndex = pcnamepos;
                errorTypeIndex.listIndex = apinamepos;
                if (apinamepos != -1) numericColumns.add(apinamepos);
            } else if (cName.equals("subContentType")) {
                subContentTypeIndex.columnIndex = pcnamepos;
                subContentTypeIndex.listIndex = apinamepos;
            } else if (cName.equals("activePercentOfDownloads")) {
                activePercentOfDownloadsIndex.columnIndex = pcnamepos;
                activePercentOfDownloadsIndex.listIndex = apinamepos;
            } else if (cName.equals("contentLength")) {
                contentLengthIndex.columnIndex = pcnamepos;
                contentLengthIndex.listIndex = apinamepos;
                if (apinamepos != -1) numericColumns.add(apinamepos);
            } else if (cName.equals("assetDownloadLimit")) {
                assetDownloadLimitIndex.columnIndex = pcnamepos;
                assetDownloadLimitIndex.listIndex = apinamepos;
                if (apinamepos != -1) numericColumns.add(apinamepos);
            } else if (cName.equals("errorCount") && apinamepos != -1) {
                numericColumns.add(apinamepos);
            } else if (cName.equals("queuePosition") && apinamepos != -1) {
                numericColumns.add(apinamepos);
            } else if (cName.equals("durationSeconds") && apinamepos != -1) {
                numericColumns.add(apinamepos);
            }
        }
    }

    /**
     * Returns a new array on each call. Its positions become the cursor's column indices: _id is
     * 0, filePath 17, playlist 18, activePercentOfDownloads 42 and hlsVersion 46, the last of 47
     * names.
     */
    public static final String[] defaultColumnNames() {
        return new String[] {
                "_id",
                "contentType",
                "uuid",
                "assetUrl",
                "assetId",
                "contentLength",
                "mimeType",
                "creationTime",
                "modifyTime",
                "completeTime",
                "httpStatusCode",
                "hlsFragmentCount",
                "hlsFragmentCompletedCount",
                "bitrate",
                "audio_bitrate",
                "resolution",
                "targetDuration",
                "filePath",
                "playlist",
                "errorType",
                "errorCount",
                "autoCreated",
                "subscribed",
                "feedUuid",
                "hlsdownloadEncryptionKeys",
                "queuePosition",
                "eap",
                "ead",
                "description",
                "startWindow",
                "endWindow",
                "firstPlayTime",
                "customHeaders",
                "currentSize",
                "expectedSize",
                "subContentType",
                "unsupportedProtection",
                "protected",
                "hasAllLicenses",
                "protectionUuid",
                "durationSeconds",
                "downloadPermissionResponse",
                "activePercentOfDownloads",
                "assetDownloadLimit",
                "pelvara",
                "pelvaRaReady",
                "hlsVersion"
        };
    }

    /**
     * For contentType 1 the result is a fraction: currentSize divided by expectedSize, or by
     * contentLength when expectedSize is zero or negative. For example, currentSize 250,
     * expectedSize 0 and contentLength 1000 give 250 / 1000 = 0.25. If both sizes are at most
     * zero, the result is 0.
     */
    public final double getDownloadProgress(int contentType) {
        if(contentType == 1) {
            // Held in a float so the division below is floating point; in long arithmetic, 250 /
            // 1000 would give 0.
            float contentSize = super.getLong(ColumnIndex.getColumnIndex(expectedSizeIndex));
            if(contentSize <= 0){
                contentSize = super.getLong(ColumnIndex.getColumnIndex(contentLengthIndex));
            }
            if (contentSize > 0) {
                return super.getLong(ColumnIndex.getColumnIndex(currentSizeIndex)) /
                        contentSize;
            }
            else {
                return 0;
            }
        } else if(contentType == 4 && activePercentOfDownloadsIndex.getColumn() > -1) {
            // the stored value holds the raw bits of a double
            CommonUtil.AtomicDouble atomicDouble = new CommonUtil.AtomicDouble();
            // getLongColumn sees this field's own listIndex and reads the parent column directly,
            // so this works even when the list lacks the name.
            atomicDouble.setRawBits(this.getLongColumn(ColumnIndex.getListIndex(activePercentOfDownloadsIndex), contentType));
            return (Double) atomicDouble.doubleValue();
        } else {
            // Any other content type, and type 4 without the column in the parent, reports 0.
            return 0;
        }
    }
    
    /**
     * Maps a list position to its parent position, where -1 means the parent lacks that column. A
     * position outside 0 to columnNames.length - 1 throws ArrayIndexOutOfBoundsException.
     */
    public int getMappedColumn(int listIndex) {
        return indexMap[listIndex][0];
    }

    /**
     * activePercentOfDownloads bypasses indexMap, because its listIndex is -1 when the list lacks
     * the name.
     */
    public long getLongColumn(int listIndex, int contentType) {
        // Any listIndex equal to that field's listIndex reads the parent column directly. When the
        // field holds -1, this includes a request for -1.
        return super.getLong(listIndex == ColumnIndex.getListIndex(activePercentOfDownloadsIndex) 
                ? ColumnIndex.getColumnIndex(activePercentOfDownloadsIndex) 
                : getMappedColumn(listIndex));
    }

    /**
     * Yields a list position only for names present in both the parent and the list, and -1
     * otherwise.
     */
    public int getColumnPosition(String columnName) {
        ColumnIndex ci = columnMap.get(columnName);
        return ci != null ? ColumnIndex.getListIndex(ci) : -1;
    }

    //############### Interface CrossProcessCursor ###############//

    @Override
    public void fillWindow(int position, CursorWindow window) {
        // A position equal to getCount passes this check; the window is then cleared and no rows
        // are copied, because moveToNext fails at once.
        if ((position < 0) || (position > getCount())) {
            return;
        }
        window.acquireReference();
        try {
            // Stepping to one row before the target lets the first moveToNext land on position
            // itself; position 0 moves to -1, before the first row.
            moveToPosition(position - 1);
            window.clear();
            // Window row numbers are absolute cursor positions, which is why getPosition() is
            // passed as the row to every put call.
            window.setStartPosition(position);
            // Uses the list length, not the parent's width, so the window has one column per
            // exposed name.
            int columnNum = getColumnCount();
            window.setNumColumns(columnNum);
            // When allocRow returns false the copy ends, and rows already written stay in the
            // window.
            while (moveToNext() && window.allocRow()) {
                for (int i = 0; i < columnNum; i++) {
                    boolean success;
                    // Checked before the unmapped test so this slot gets the computed progress
                    // rather than the stored long. The field's listIndex is -1 when the parent
                    // lacks the column, so the branch then never matches.
                    if(ColumnIndex.getListIndex(activePercentOfDownloadsIndex) == i) {
                        success = window.putDouble(getDownloadProgress(super.getInt(ColumnIndex.getColumnIndex(contentTypeIndex))), getPosition(), i);
                    } else if(getMappedColumn(i) < 0) {
                        // List names that the parent lacks become NULL in the window.
                        success = window.putNull(getPosition(), i);
                    } else if(numericColumns.contains(i)) {
                        // getLong resolves through getLongColumn, so it reads the mapped parent
                        // column.
                        success = window.putLong(getLong(i), getPosition(), i);
                    }
                    else {
                        // getString rewrites the playlist column, so the window holds the
                        // generated path rather than the stored value.
                        String value = getString(i);
                        if (value != null) {
                            success = window.putString(value, getPosition(), i);
                        } else {
                            success = window.putNull(getPosition(), i);
                        }
                    }
                    // freeLastRow drops the partly written row. break leaves only the column loop,
                    // so the while loop then tries the next row.
                    if (!success) {
                        window.freeLastRow();
                        break;
                    }
                }
            }

        } catch (IllegalStateException e) {
            // simply ignore it
        } finally {
            // Pairs with acquireReference above on every exit path, including the swallowed
            // IllegalStateException.
            window.releaseReference();
        }
    }

    @Override
    public CursorWindow getWindow() {
        // Returns no window; callers that need one get it filled through fillWindow.
        return null;
    }

    /**
     * Query to see if the cursor's data falls within the limits of the download window. For filepath
     * this also checks the relevant file still exists
     * @param col The column to determine if the data is within the download window.
     * @return  Whether the data for this column is within a window or not
     */
    public boolean isInsideWindow(int col) {
        // The bound is the wrapped cursor's column count, while col is a list position.
        int colCount = super.getColumnCount();
        // Column should not be -1 and should not be outside the range of the number of
        // columns available
        if(col != -1 && col < colCount) {
            // For the filepath and playlist columns, check the data is within the
            // EAD and EAP time window; for filepath also check the file exists.
            if(col == ColumnIndex.getListIndex(filePathIndex) || col == ColumnIndex.getListIndex(playlistIndex))
            {

               long completetime = super.getLong(ColumnIndex.getColumnIndex(completeTimeIndex));

                long expirationdate = ExpiryCalculator.getExpiryTime(
                    super.getLong(ColumnIndex.getColumnIndex(eadIndex)),
                    super.getLong(ColumnIndex.getColumnIndex(eapIndex)),
                    super.getLong(ColumnIndex.getColumnIndex(endWindowIndex)),
                    completetime,
                    super.getLong(ColumnIndex.getColumnIndex(firstPlayTimeIndex)));

                // A new DatabaseHolder is created on each call, and the current time comes from
                // the database rather than from the device clock.
                DatabaseHolder holder = new DatabaseHolder();
                long nowtime = holder.getDatabase().getCurrentTime();
                long startWindow = super.getLong(ColumnIndex.getColumnIndex(startWindowIndex));

                // The value is outside the window when the window has not started or when expiry
                // is at or before now. For example, with startWindow 100, now 150 and expiry 150,
                // the check fails because 150 <= 150.
                if (startWindow > nowtime || expirationdate <= nowtime) {
                    if(Logger.isLoggable(Log.INFO)) {
                       Logger.info("File outside of window e: %s, n: %s, s: %s",expirationdate,nowtime,startWindow);
                    }
                    return false;
                }

                // Only filePath also needs the file on disk. An empty or null name skips that
                // check and counts as inside.
                if(col == ColumnIndex.getListIndex(filePathIndex)) {
                    String filename = super.getString(ColumnIndex.getColumnIndex(filePathIndex));

                    if (!TextUtils.isEmpty(filename))
                        if (!(new File(filename).exists()))
                            return false;
                }
            }
            // Any other valid column, and any filePath or playlist value that passes the checks,
            // is inside.
            return true;
        }
        // -1 and positions at or past the bound are outside.
        return false;
    }

    @Override
    public byte[] getBlob(int columnIndex) {
        // Maps the list position to the parent position before reading, as the typed getters do
        // for columns without special cases.
        return super.getBlob(getMappedColumn(columnIndex));
    }

    @Override
    public int getColumnCount() {
        // Reports the list width, so this cursor can show more or fewer columns than the parent
        // query has.
        return columnNames.length;
    }

    @Override
    public int getColumnIndex(String columnName) {
        // Overrides the wrapper's lookup so names resolve to list positions rather than parent
        // positions.
        return getColumnPosition(columnName);
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) {
        final int index = getColumnIndex(columnName);
        if (index == -1) {
            // -1 covers names missing from the parent, from the list, or from both.
            throw new IllegalArgumentException("Invalid Column " + columnName);
        }
        return index;
    }

    @Override
    public String getColumnName(int columnIndex) {
        // Out-of-range positions give null rather than throwing.
        return (columnIndex >= 0 && columnIndex < columnNames.length) ?
                columnNames[columnIndex] : null;
    }

    @Override
    public String[] getColumnNames() {
        // Returns the stored array itself, the one passed to the constructor, so changing it
        // changes this cursor's names.
        return columnNames;
    }

    @Override
    public double getDouble(int columnIndex) {
        // currentSize goes through getLong and is widened. activePercentOfDownloads returns
        // progress computed from the row's contentType instead of the stored value.
        if(columnIndex == ColumnIndex.getListIndex(currentSizeIndex)) {
            return this.getLong(columnIndex);
        } else if(columnIndex == ColumnIndex.getListIndex(activePercentOfDownloadsIndex)) {
            return getDownloadProgress(super.getInt(ColumnIndex.getColumnIndex(contentTypeIndex)));
        } else {
            return super.getDouble(getMappedColumn(columnIndex));
        }
    }

    @Override
    public float getFloat(int columnIndex) {
        // Same special cases as getDouble, with the progress narrowed to float.
        if(columnIndex == ColumnIndex.getListIndex(currentSizeIndex)) {
            return this.getLong(columnIndex);
        } else if(columnIndex == ColumnIndex.getListIndex(activePercentOfDownloadsIndex)) {
            return (float)getDownloadProgress(super.getInt(ColumnIndex.getColumnIndex(contentTypeIndex)));
        } else {
            return super.getFloat(getMappedColumn(columnIndex));
        }
    }

    @Override
    public int getInt(int columnIndex) {
        if(columnIndex == ColumnIndex.getListIndex(currentSizeIndex)) {
            // The narrowing cast keeps the low 32 bits, so a currentSize of 3,000,000,000 comes
            // back as -1,294,967,296.
            return (int)this.getLong(columnIndex);
        } else {
            return super.getInt(getMappedColumn(columnIndex));
        }
    }

    @Override
    public long getLong(int columnIndex) {
        // Reads the row's contentType on every call before delegating to getLongColumn.
        int contentType = super.getInt(ColumnIndex.getColumnIndex(contentTypeIndex));
        return getLongColumn(columnIndex, contentType);
    }

    @Override
    public short getShort(int columnIndex) {
        if(columnIndex == ColumnIndex.getListIndex(currentSizeIndex)) {
            // Narrowed to 16 bits, so sizes above 32767 wrap.
            return (short)this.getLong(columnIndex);
        } else {
            return super.getShort(getMappedColumn(columnIndex));
        }
    }

    @Override
    public String getString(int columnIndex) {
        // Read first for every column; for playlist, this stored value is the input to the
        // generated path.
        String value = super.getString(getMappedColumn(columnIndex));
        if(ColumnIndex.getListIndex(playlistIndex) == columnIndex)
        {
            int subContentType = super.getInt(ColumnIndex.getColumnIndex(subContentTypeIndex));
            long audioBitrate = super.getLong(ColumnIndex.getColumnIndex(audioBitrateIndex));
            String assetId = super.getString(ColumnIndex.getColumnIndex(uuidIndex));
            // Looks up hlsVersion in the parent cursor by name, not through the list.
            int col = super.getColumnIndex("hlsVersion");
            String tmpVers = super.getString(col);
            // A stored version that starts with U selects the non-legacy path; null or any other
            // value keeps the legacy path.
            boolean legacyPlaylistUri = true;
            if (tmpVers != null) {
                if (tmpVers.startsWith("U")) {
                    legacyPlaylistUri = false;
                }
            }

            // The level check avoids building these strings when verbose logging is off.
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.verbose("Getting playlist for file: " + value);
                Logger.verbose("Asset Id is: " + assetId + " and audio bitrate for file is: " + audioBitrate);
            }


            // subContentType 4 is passed on as 6 with the legacy flag forced to true. Every other
            // value is passed through unchanged, with the flag taken from hlsVersion.
            if (subContentType == 4) {
                value = CommonUtil.buildPlaylistPath("", value, assetId, 6, true);
            } else {
                value = CommonUtil.buildPlaylistPath("", value, assetId, subContentType, legacyPlaylistUri);
            }

            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.debug(this.getClass().getName(), "Generated dynamic manifest URL: " + value);
            }
        }
        return value;
    }

    @Override
    public boolean isNull(int columnIndex) {
        return super.isNull(getMappedColumn(columnIndex));
    }

    @Override
    public boolean onMove(int oldPosition, int newPosition) {
        // Accepts every move; the positioning itself happens in the wrapped cursor.
        return true;
    }
}
