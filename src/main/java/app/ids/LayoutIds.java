/*
 * Holds one int constant, assigned once when the class initializes.
 */
package app.ids;

public final class LayoutIds {
  public static final int layoutId;

  static {
    layoutId = 2131558471;
  }
}
