package app.offline;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Reads static fields of a BuildConfig class named by its full name, so that library code can
 * read the host application's build values without a compile-time dependency on its BuildConfig.
 * Each read yields null when the class or the field is absent or not of the asked type.
 */
public final class BuildConfigReader {

    private final String className;

    public BuildConfigReader(String className) {
        this.className = className;
    }

    public String getStringField(String fieldName) {
        try {
            Field field = Class.forName(className).getField(fieldName);
            if (!Modifier.isStatic(field.getModifiers())) {
                return null;
            }
            Object value = field.get(null);
            return value instanceof String ? (String) value : null;
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }
}
