package listeners;

/**
 * Listener type that app.shell.LegacyListenerStub implements; nothing in the app calls a member of
 * it, so it declares none.
 */
public interface CastConfig {
}
