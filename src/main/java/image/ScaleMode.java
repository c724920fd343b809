/*
 * Enum with two constants naming image scaling choices.
 */
package image;

public enum ScaleMode {
   CenterCrop,
   CenterInside;
}
