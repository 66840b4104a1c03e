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

    public SegmentRecord(int segmentId, String remoteUrl, String filePath, int state) {
        this.segmentId = segmentId;
        this.remoteUrl = remoteUrl;
        this.filePath = filePath;
        this.state = state;
    }
}
