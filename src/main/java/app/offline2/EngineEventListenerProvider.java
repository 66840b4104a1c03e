package app.offline2;

/**
 * INSTANCE is shared, yet every e() call builds a new EngineEventListener.
 */
public final class EngineEventListenerProvider extends qu.l_2<EngineEventListener> implements pu.a_2<EngineEventListener> {
    public static final EngineEventListenerProvider INSTANCE = new EngineEventListenerProvider();

    public EngineEventListenerProvider() {
        super(0);
    }

    @Override
    public final EngineEventListener e() {
        return new EngineEventListener();
    }
}
