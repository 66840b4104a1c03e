/*
 * A contract for a source of session settings: a tracker duration, a sampling rate, an enabled
 * flag and a suspending refresh. SessionProviderDefaults supplies a static refresh that
 * implementers may delegate to.
 */
package session;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface SessionProvider {
    kotlin.time.Duration getTracker();

    Double getSamplingRate();

    Boolean isSessionEnabled();

    Object refresh(Continuation<? super Unit> continuation);

    public final class SessionProviderDefaults {
        // Default refresh does nothing.
        public static Object refresh(SessionProvider sessionProvider, Continuation<? super Unit> continuation) {
            return Unit.INSTANCE;
        }
    }
}
