// Stand-in for the Flutter embedding class io.flutter.plugin.common.MethodCall.
// Not Flutter's code: written for this project, with the members that the project calls.
package io.flutter.plugin.common;

import java.util.Map;

/** A method name and its arguments, as sent on a method channel. */
public final class MethodCall {

  public final String method;

  /** Arguments as sent: null, a value, a List or a Map. */
  public final Object arguments;

  public MethodCall(String method, Object arguments) {
    if (method == null) {
      throw new AssertionError("Parameter method must not be null.");
    }
    this.method = method;
    this.arguments = arguments;
  }

  @SuppressWarnings("unchecked")
  public <T> T arguments() {
    return (T) arguments;
  }

  /**
   * The value under key when the arguments are a Map; null when the arguments are null.
   *
   * @throws ClassCastException when the arguments are neither null nor a Map
   */
  @SuppressWarnings("unchecked")
  public <T> T argument(String key) {
    if (arguments == null) {
      return null;
    }
    if (arguments instanceof Map) {
      return (T) ((Map<?, ?>) arguments).get(key);
    }
    throw new ClassCastException();
  }

  /** Whether the arguments are a Map holding key; throws like argument(String). */
  public boolean hasArgument(String key) {
    if (arguments == null) {
      return false;
    }
    if (arguments instanceof Map) {
      return ((Map<?, ?>) arguments).containsKey(key);
    }
    throw new ClassCastException();
  }

  @Override
  public String toString() {
    return "MethodCall(" + method + ", " + arguments + ")";
  }
}
