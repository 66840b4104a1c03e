/*
 * Contract for running a supplier under a method name and value, with an optional three-argument
 * callback, or only reporting an event.
 */
package app.viper.core;

import kotlin.jvm.functions.Function3;

public interface Executor2 {
    <T> T execute(kotlin.jvm.functions.Function0<? extends Object> supplier, String method, Object value, Function3<? super String, ? super String, Object, kotlin.Unit> callback);

    void notifyEvent(kotlin.jvm.functions.Function0<? extends Object> supplier, String method, Object value);

    public final class ExecutorDefaults {
        /**
         * When bit 8 of n is set, the callback is replaced with null before delegating; a non-null
         * object throws.
         */
        public static Object execute(Executor2 executor2, kotlin.jvm.functions.Function0 supplier, String method, Object value, Function3 callback, int n, Object object) {
            if (object != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: execute");
            }
            if ((n & 8) != 0) {
                callback = null;
            }
            return executor2.execute(supplier, method, value, callback);
        }
    }

}
