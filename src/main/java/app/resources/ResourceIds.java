/*
 * Holds three integer resource identifiers, each assigned once in a static initializer.
 */
package app.resources;

public final class ResourceIds {
  public static final int primaryResId;

  public static final int secondaryResId;

  public static final int tertiaryResId;

  static {
    primaryResId = 0x7f04002e;
    secondaryResId = 0x7f0401a8;
    tertiaryResId = 0x7f040218;
  }
}
