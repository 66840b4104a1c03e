package download.service;

/**
 * The download state of one stored segment, read from the segment's errorType (download status code)
 * and its pending flag.
 */
public enum SegmentState {
    NOT_PENDING, PENDING, DOWNLOADING, FAILED, PAUSED, COMPLETE, EXPIRED;

    public static SegmentState fromStatus(int status, boolean pending) {
        switch (status) {
            case 10: return COMPLETE;
            case 11: return EXPIRED;
            case 9: return PAUSED;
            case 2: case -1: return DOWNLOADING;
            case 3: case 4: case 5: case 6: case 7: return FAILED;
            default: return pending ? PENDING : NOT_PENDING;
        }
    }
}
