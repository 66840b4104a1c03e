/*
 * Holds one int constant, assigned once when the class initializes.
 */
package app.ids;

public final class ViewIds {
  public static final int viewId;

  static {
    viewId = 2131362108;
  }
}
