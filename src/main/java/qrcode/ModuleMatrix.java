/*
 * Keeps a grid of bytes stored row by row as bits[y][x], while every accessor takes x before y.
 * getBits returns the live array, so callers that read or write it work on the same cells.
 */
package qrcode;

/**
 * A helper class for building 2D byte matrices, one byte per cell.
 *
 */
public final class ModuleMatrix {
  private final byte[][] bits;
  private final int width;
  private final int height;

  /**
   * Allocates height rows of width cells, all starting at 0.
   */
  public ModuleMatrix(int width, int height) {
    bits = new byte[height][width];
    this.width = width;
    this.height = height;
  }

  /**
   * Fill the bits matrix with x
   * @param x the value stored in every cell
   */
  public void fill(byte x) {
    for (int h = 0; h < height; ++h) {
      for (int k = 0; k < width; ++k) {
        bits[h][k] = x;
      }
    }
  }

  public byte get(int x, int y) {
    return bits[y][x];
  }

  public byte[][] getBits() {
    return bits;
  }

  public int getHeight() {
    return height;
  }

  public int getWidth() {
    return width;
  }

  public void set(int x, int y, int value) {
    // The int is narrowed to a byte, so 255 is stored as -1.
    bits[y][x] = (byte) value;
  }

  public void setBoolean(int x, int y, boolean value) {
    bits[y][x] = (byte) (value ? 1 : 0);
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder(2 * width * height + 2);
    for (int y = 0; y < height; ++y) {
      for (int x = 0; x < width; ++x) {
        // Cells print as " 0" or " 1"; any other value prints as two spaces, so the columns stay
        // aligned.
        switch (bits[y][x]) {
          case 0:
            result.append(" 0");
            break;
          case 1:
            result.append(" 1");
            break;
          default:
            result.append("  ");
            break;
        }
      }
      result.append('\n');
    }
    return result.toString();
  }
}
