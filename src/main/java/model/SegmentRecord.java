package model;

/**
 * One stored segment row as the local proxy maps it: the row id, the remote url it was fetched
 * from, the local file path (null until resolved) and the download status code (errorType).
 */
public class SegmentRecord {
    public int segmentId;
    public String remoteUrl;
    public String filePath;
    public int state;
    /** The stored mime type of the segment's file, null when not read. */
    public String mimeType;
    /** The expected size in bytes, -1 when unknown. */
    public double expectedSize = -1;

    public SegmentRecord(int segmentId, String remoteUrl, String filePath, int state) {
        this.segmentId = segmentId;
        this.remoteUrl = remoteUrl;
        this.filePath = filePath;
        this.state = state;
    }

    /** Two records are the same segment when they name the same row. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SegmentRecord)) return false;
        SegmentRecord other = (SegmentRecord) o;
        return segmentId == other.segmentId && segmentId >= 0;
    }

    @Override
    public int hashCode() {
        return segmentId;
    }
}
