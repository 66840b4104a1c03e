package util;

/**
 * Names classes for log prefixes.
 */
public final class ClassNames {

    private ClassNames() {
    }

    /** The simple name of the class, or for an anonymous class the name of the class it is in. */
    public static String nameOf(Class<?> cls) {
        if (cls == null) {
            return null;
        }
        while (cls.isAnonymousClass() && cls.getEnclosingClass() != null) {
            cls = cls.getEnclosingClass();
        }
        return cls.getSimpleName();
    }
}
