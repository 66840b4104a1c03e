// Forwarder for kotlin.jvm.internal.Intrinsics under the short name the project's Java code calls
// (f/e/a/t/c); written for this project, it only forwards to the real kotlin-stdlib class.
package qu;

import kotlin.jvm.internal.Intrinsics;

public final class k_2 {
    private k_2() {}

    public static void f(Object value, String paramName) { Intrinsics.checkNotNullParameter(value, paramName); }

    public static void e(Object value, String expression) { Intrinsics.checkNotNullExpressionValue(value, expression); }

    public static boolean a(Object first, Object second) { return Intrinsics.areEqual(first, second); }

    public static void t(String propertyName) { Intrinsics.throwUninitializedPropertyAccessException(propertyName); }

    public static void c(Object value) { Intrinsics.checkNotNull(value); }
}
