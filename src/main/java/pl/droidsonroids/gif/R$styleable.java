/*
 * Holds a one-element int array and the constant index zero into it.
 */
package pl.droidsonroids.gif;

public final class R$styleable {

  public static final int[] a = {
    0x7f040357
  };

  /**
   * Zero is the only valid index into the one-element array above.
   */
  public final static int b = 0;
}
