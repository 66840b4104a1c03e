package audio.pipeline;

/**
 * Listener for markers
 */
public interface MarkerListener {
    /**
     * Invoked when a marker is generated
     * 
     * @param marker
     *            The {@link Marker} that was created
     */
    void onMarker(Marker marker);
}
