package media.track;

public interface Representation {
    /**
     * Get segment for this representation
     *
     * @return segment for this representation
     */
    public SegmentInfo getSegment(int index);

    /**
     * Get segment count for this representation
     *
     * @return segment count for this representation
     */
    public int getCount();

    /**
     * Get duration for this representation
     *
     * @return duration for this representation
     */
    public double getDuration();

    /**
     * Get the recognizer's confidence in this representation
     *
     * @return confidence for this representation
     */
    public double getConfidence();

    @Override
    String toString();
}
