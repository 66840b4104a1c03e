package app.viper.events;

import io.flutter.plugin.common.EventChannel;

/**
 * The current Dart sinks of the viper cache and error event channels; null while nobody listens.
 */
public final class EventSinks {
    private EventChannel.EventSink cacheSink;
    private EventChannel.EventSink errorSink;

    public EventChannel.EventSink getCacheSink() {
        return cacheSink;
    }

    public void setCacheSink(EventChannel.EventSink cacheSink) {
        this.cacheSink = cacheSink;
    }

    public EventChannel.EventSink getErrorSink() {
        return errorSink;
    }

    public void setErrorSink(EventChannel.EventSink errorSink) {
        this.errorSink = errorSink;
    }
}
