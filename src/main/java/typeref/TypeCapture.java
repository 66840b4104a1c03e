/*
 * Captures a full generic Java type at runtime, either from the type argument of an anonymous
 * subclass or from a given Type, using Gson's type helpers. Both constructors canonicalize the
 * type, work out its raw class and compute the hash once. Equality compares the canonical types
 * structurally, so two captures of the same generic type are equal however they were built.
 */
package typeref;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

public class TypeCapture<T> {
  public final Type type;
  public final Class<? super T> rawType;
  public final int hash;

  /**
   * Works only for a direct subclass that gives a type argument, as in new
   * TypeCapture<List<String>>() {}.
   */
  public TypeCapture() {
    type = captureSuperType();
    //noinspection unchecked
    rawType = (Class<? super T>) $Gson$Types.getRawType(type);
    // The type does not change after construction, so the hash is worked out once and reused.
    hash = type.hashCode();
  }

  public TypeCapture(Type type) {
    Objects.requireNonNull(type);
    this.type = $Gson$Types.canonicalize(type);
    this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
    hash = this.type.hashCode();
  }

  /**
   * fromClass keeps the class's type parameter in the result, while fromType can only return a
   * wildcard capture.
   */
  public static <T> TypeCapture<T> fromClass(Class<T> type) {
    return new TypeCapture<>(type);
  }

  public static TypeCapture<?> fromType(Type type) {
    return new TypeCapture<>(type);
  }

  public final Class<? super T> getRawType() {
    return rawType;
  }

  public final Type getType() {
    return type;
  }

  // Reads the type argument of the anonymous subclass that created this instance.
  public final Type captureSuperType() {
    Type superclass = getClass().getGenericSuperclass();
    // For new TypeCapture<Map<String, Integer>>() {} the generic superclass is
    // TypeCapture<Map<String, Integer>>, and argument 0 is the map type.
    if (superclass instanceof ParameterizedType) {
      ParameterizedType parameterized = (ParameterizedType) superclass;
      if (parameterized.getRawType() == TypeCapture.class) {
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
      }
    } else if (superclass == TypeCapture.class) {
      // A raw subclass gives the bare class instead of a parameterized type, so there is no
      // argument to read.
      throw new IllegalStateException(
          "TypeToken must be created with a type argument: new TypeToken<...>() {}; "
              + "When using code shrinkers (ProGuard, R8, ...) make sure that generic signatures are preserved.");
    }
    // Reached when the superclass is not TypeCapture itself, as with a subclass of a subclass.
    throw new IllegalStateException("Must only create direct subclasses of TypeToken");
  }

  @Override
  public final boolean equals(Object o) {
    // Gson compares the types structurally rather than with Type.equals, so different Type objects
    // that describe the same type match.
    return o instanceof TypeCapture && $Gson$Types.equals(type, ((TypeCapture<?>) o).type);
  }

  @Override
  public final int hashCode() {
    return hash;
  }

  @Override
  public final String toString() {
    return $Gson$Types.typeToString(type);
  }
}
