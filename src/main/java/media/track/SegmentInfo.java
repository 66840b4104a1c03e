package media.track;

/**
 * One media segment. Start time is fractional, while size and length are whole longs. The
 * interface does not fix units for any of them.
 */
public interface SegmentInfo {
    /**
     * Get segment start time
     *
     * @return segment start time
     */
    public double getStartTime();

    /**
     * Get segment size
     *
     * @return segment size
     */
    public long getSize();

    /**
     * @return Whether it is a live segment
     */
    public boolean isLive();

    /**
     * Get Segment Id
     *
     * @return Segment Id
     */
    public String getId();

    /**
     * Get Segment Length
     *
     * @return Segment Length
     */
    public long getLength();

    /**
     * Whether segment is Encrypted
     *
     * @return Whether Segment is Encrypted
     */
    public boolean isEncrypted();

    @Override
    String toString();
}
