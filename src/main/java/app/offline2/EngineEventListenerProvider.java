package app.offline2;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

/**
 * INSTANCE is shared, yet every invoke() call builds a new LoggingObserver.
 */
public final class EngineEventListenerProvider extends Lambda<LoggingObserver> implements Function0<LoggingObserver> {
    public static final EngineEventListenerProvider INSTANCE = new EngineEventListenerProvider();

    public EngineEventListenerProvider() {
        super(0);
    }

    @Override
    public final LoggingObserver invoke() {
        return new LoggingObserver();
    }
}
