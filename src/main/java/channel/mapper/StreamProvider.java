/*
 * Holds the current event sink of each cast channel in a plain mutable field, set and cleared only
 * through its setter. Readers are of two kinds: the getters and the short-named accessors return
 * the raw field, while the mapper accessors pass it through asMapper. A plain sink set on a mapped
 * channel therefore reads as null from its mapper accessor, just as an absent listener does.
 */
package channel.mapper;

import io.flutter.plugin.common.EventChannel;

/**
 * The current sink of each cast event channel, set while Dart listens and cleared to null when it
 * cancels. Channels whose values need mapping hold an EventMapper as their sink; the mapper
 * accessors return it, or null while nobody listens.
 */
public class StreamProvider {
    private EventChannel.EventSink customMessageSink;
    private EventChannel.EventSink mediaInformationSink;
    private EventChannel.EventSink connectionStateSink;
    private EventChannel.EventSink devicesSink;
    private EventChannel.EventSink audioTracksSink;
    private EventChannel.EventSink errorSink;
    private EventChannel.EventSink mediaPlayerStateSink;
    private EventChannel.EventSink positionSink;
    private EventChannel.EventSink textTracksSink;
    private EventChannel.EventSink volumeSink;

    /**
     * instanceof is false for null, so a cleared sink also yields null with no separate check.
     * Callers cannot tell "nobody listens" from "listener is not a mapper", and the raw
     * EventMapper leaves its type arguments unchecked at the call site.
     */
    private static EventMapper asMapper(EventChannel.EventSink sink) {
        return sink instanceof EventMapper ? (EventMapper) sink : null;
    }

    public EventMapper audioTracksMapper() {
        return asMapper(audioTracksSink);
    }

    public EventMapper textTracksMapper() {
        return asMapper(textTracksSink);
    }

    public EventMapper mediaMapper() {
        return asMapper(mediaInformationSink);
    }

    /**
     * Reads the media player state sink, so whatever was set through setMediaPlayerStateSink is
     * the playback-state mapper.
     */
    public EventMapper playbackStateMapper() {
        return asMapper(mediaPlayerStateSink);
    }

    public EventMapper volumeMapper() {
        return asMapper(volumeSink);
    }

    /**
     * Reads the connection state sink: the session-state mapper is the mapper set through
     * setConnectionStateSink.
     */
    public EventMapper sessionStateMapper() {
        return asMapper(connectionStateSink);
    }

    public EventMapper devicesMapper() {
        return asMapper(devicesSink);
    }

    /**
     * Same field as getPositionSink. The short accessors here and below are second names for one
     * field, not separate sinks.
     */
    public EventChannel.EventSink positionSink() {
        return positionSink;
    }

    /**
     * Returns customMessageSink, the same field that getCustomMessageSink reads.
     */
    public EventChannel.EventSink messageSink() {
        return customMessageSink;
    }

    public EventChannel.EventSink errorSink() {
        return errorSink;
    }

    public EventChannel.EventSink getCustomMessageSink() {
        return customMessageSink;
    }

    /**
     * Passing null clears the channel. From then on the getter returns null, and so does the
     * matching mapper accessor where one exists.
     */
    public void setCustomMessageSink(EventChannel.EventSink sink) {
        customMessageSink = sink;
    }

    public EventChannel.EventSink getMediaInformationSink() {
        return mediaInformationSink;
    }

    public void setMediaInformationSink(EventChannel.EventSink sink) {
        mediaInformationSink = sink;
    }

    public EventChannel.EventSink getConnectionStateSink() {
        return connectionStateSink;
    }

    public void setConnectionStateSink(EventChannel.EventSink sink) {
        connectionStateSink = sink;
    }

    public EventChannel.EventSink getDevicesSink() {
        return devicesSink;
    }

    public void setDevicesSink(EventChannel.EventSink sink) {
        devicesSink = sink;
    }

    public EventChannel.EventSink getAudioTracksSink() {
        return audioTracksSink;
    }

    public void setAudioTracksSink(EventChannel.EventSink sink) {
        audioTracksSink = sink;
    }

    public EventChannel.EventSink getErrorSink() {
        return errorSink;
    }

    public void setErrorSink(EventChannel.EventSink sink) {
        errorSink = sink;
    }

    public EventChannel.EventSink getMediaPlayerStateSink() {
        return mediaPlayerStateSink;
    }

    public void setMediaPlayerStateSink(EventChannel.EventSink sink) {
        mediaPlayerStateSink = sink;
    }

    public EventChannel.EventSink getPositionSink() {
        return positionSink;
    }

    public void setPositionSink(EventChannel.EventSink sink) {
        positionSink = sink;
    }

    public EventChannel.EventSink getTextTracksSink() {
        return textTracksSink;
    }

    public void setTextTracksSink(EventChannel.EventSink sink) {
        textTracksSink = sink;
    }

    public EventChannel.EventSink getVolumeSink() {
        return volumeSink;
    }

    public void setVolumeSink(EventChannel.EventSink sink) {
        volumeSink = sink;
    }
}
