// Forwarder for kotlin.Result's static "-impl" members under the short name the project's Java code
// calls (b = constructor-impl, d = exceptionOrNull-impl, g = isFailure-impl, h = isSuccess-impl,
// q = Companion). Those members have names Java cannot call; this written-for-the-project class
// does what they do on the same boxed representation (a value, or a kotlin.Result.Failure).
package cu;

import kotlin.Result;

public final class k_2 {
    /** Stands for kotlin.Result.Companion, which is only held, never called. */
    public static final class a_2 {
        a_2() {}
    }

    public static final a_2 q = new a_2();

    private k_2() {}

    public static Object b(Object value) { return value; }

    public static Throwable d(Object result) {
        return result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
    }

    public static boolean g(Object result) { return result instanceof Result.Failure; }

    public static boolean h(Object result) { return !(result instanceof Result.Failure); }
}
