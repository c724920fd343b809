package qrcode;

/**
 * A class for calculating the penalty score of the QR Code. There are 4 rules
 * that might penalize the QR Code score.
 *
 */
final class PenaltyScorer {

  /**
   * Rule 1 (Adjacent module in row/column in same color) penalty, counted along
   * rows when isHorizontal is true and along columns otherwise.
   * 
   * @param matrix QR Code bit matrix
   * @param isHorizontal whether runs are counted along rows
   * @return QR Code run penalty
   */
  private static int runPenalty(ModuleMatrix matrix, boolean isHorizontal) {

    // Horizontal mode makes one pass per row, scanning across the width. Vertical mode makes one
    // pass per column, scanning down the height.
    final int iterateLimit = isHorizontal ? matrix.getHeight() : matrix.getWidth();
    final int runLimit = isHorizontal ? matrix.getWidth() : matrix.getHeight();
    final byte[][] bits = matrix.getBits();
    byte lastBit;
    byte currentBit;
    int runCount;
    int runPenalty = 0;

    for (int k = 0; k < iterateLimit; ++k) {
      // -1 equals neither 0 nor 1, so the first module of each line always starts a new run.
      lastBit = -1;
      runCount = 0; // consecutive count

      for (int l = 0; l < runLimit; ++l) {
        currentBit = isHorizontal ? bits[k][l] : bits[l][k];

        if (currentBit == lastBit) {
          ++runCount;
        } else {
          if (runCount >= 5) {// Minimum run rule (Set to 5)
            // A closed run of length n >= 5 scores n - 2. For example, a run of 5 gives 3 and a
            // run of 7 gives 5.
            runPenalty += runCount - 5 + 3;
          }

          lastBit = currentBit;
          runCount = 1;
        }
      }

      // A run that reaches the end of the line is never closed inside the loop, so it is scored
      // here.
      if (runCount >= 5) {
        runPenalty += runCount - 5 + 3;
      }
    }

    return runPenalty;
  }

  /**
   * Apply horizontal and vertical rule 1 (Adjacent module in row/column in same
   * color penalty) to the QR Code.
   * 
   * @param matrix QR code bit matrix
   * @return QR Code penalty
   */
  static int totalPenalty(ModuleMatrix matrix) {
    // Adds rule 1 for rows and for columns only. Rules 2 to 4 are computed by their own methods.
    return runPenalty(matrix, true) + runPenalty(matrix, false);
  }

  /**
   * Rule 2 (Block of modules in same color) to the QR Code.
   * 
   * @param matrix QR code bit matrix
   * @return QR code penalty
   */
  static int blockPenalty(ModuleMatrix matrix) {

    final byte[][] bits = matrix.getBits();
    final int xCount = matrix.getWidth();
    final int yCount = matrix.getHeight();
    int blocksCount = 0;
    byte blockCheck;

    // Both loops stop one short of the edge so that x + 1 and y + 1 stay in range. Overlapping 2x2
    // blocks each count, so a solid 3x3 square gives 4 blocks and 12 points.
    for (int y = 0; y < yCount - 1; ++y) {
      for (int x = 0; x < xCount - 1; ++x) {
        blockCheck = bits[y][x];

        if (blockCheck == bits[y][x + 1]
                && blockCheck == bits[y + 1][x]
                && blockCheck == bits[y + 1][x + 1]) {
          ++blocksCount;
        }
      }
    }

    // 3 points penalty for each pattern found in Block Penalty Rule
    return 3 * blocksCount;
  }

  /**
   * Rule 3 (Similar to Rule 1) to the QR Code.
   * 
   * @param matrix QR code bit matrix
   * @return QR Code penalty
   */
  static int finderPenalty(ModuleMatrix matrix) {

    final byte[][] bits = matrix.getBits();
    final int xCount = matrix.getWidth();
    final int yCount = matrix.getHeight();
    int finderPatternsCount = 0;
    byte[] bitRow;

    for (int y = 0; y < yCount; ++y) {
      for (int x = 0; x < xCount; ++x) {
        bitRow = bits[y];

        // The pattern needs seven modules starting at x. The white windows may reach past the row,
        // and isWhiteRun clips them.
        if (x + 6 < xCount) {

          // [1 0 1 1 1 0 1] pattern check
          if (bitRow[x] == 1
                  && bitRow[x + 1] == 0
                  && bitRow[x + 2] == 1
                  && bitRow[x + 3] == 1
                  && bitRow[x + 4] == 1
                  && bitRow[x + 5] == 0
                  && bitRow[x + 6] == 1) {

            // white pattern check of [0 0 0 0 x x x x] or [x x x x 0 0 0 0]
            if (isWhiteRun(bitRow, x - 4, x) || isWhiteRun(bitRow, x + 7, x + 11)) {
              ++finderPatternsCount;
            }
          }
        }

        // The same pattern is tested down the column. A match found along a row and one found
        // along a column are counted separately.
        if (y + 6 < yCount) {

          // [1 0 1 1 1 0 1] pattern check
          if (bits[y][x] == 1
                  && bits[y + 1][x] == 0
                  && bits[y + 2][x] == 1
                  && bits[y + 3][x] == 1
                  && bits[y + 4][x] == 1
                  && bits[y + 5][x] == 0
                  && bits[y + 6][x] == 1) {

            // white pattern check of [0 0 0 0 x x x x] or [x x x x 0 0 0 0]
            if (isWhiteColumn(bits, x, y - 4, y) || isWhiteColumn(bits, x, y + 7, y + 11)) {
              ++finderPatternsCount;
            }
          }
        }
      }
    }

    // 40 points penalty for each pattern found in Finder Penalty Rule
    return 40 * finderPatternsCount;
  }

  /**
   * Rule 4 (Modules of same color) to the QR code.
   * 
   * @param matrix QR code bit matrix
   * @return QR Code penalty
   */
  static int balancePenalty(ModuleMatrix matrix) {

    final byte[][] bits = matrix.getBits();
    final int xCount = matrix.getWidth();
    final int yCount = matrix.getHeight();
    final int totalBits = xCount * yCount;
    int darkBitsCount = 0;
    int multiple;

    for (int y = 0; y < yCount; ++y) {
      byte[] bitRow = bits[y];

      for (int x = 0; x < xCount; ++x) {
        if (bitRow[x] == 1) {
          ++darkBitsCount;
        }
      }
    }

    // Measures how far the dark share is from 50%, in whole 5% steps. For example, 441 modules
    // with 300 dark gives |600 - 441| * 10 / 441 = 3, so the penalty is 30. An empty matrix
    // divides by zero.
    multiple = Math.abs(darkBitsCount * 2 - totalBits) * 10 / totalBits;
    return multiple * 10;
  }

  /**
   * True or false based on the masking bit provided and the module position,
   * following the QR code mask pattern formulas.
   * @param maskingBit One of the 8 masking pattern reference (0 - 7)
   * @param i first coordinate of the module
   * @param j second coordinate of the module
   * @return True or False depending on the expression
   */
  static boolean isMasked(int maskingBit, int i, int j) {

    int result;

    // A module is masked when the selected expression is 0. Any pattern outside 0 to 7 throws.
    switch (maskingBit) {
      case 0:
        result = (i + j) & 0x1;// mod 2
        break;
      case 1:
        result = j & 0x1;
        break;
      case 2:
        result = i % 3;
        break;
      case 3:
        result = (i + j) % 3;
        break;
      case 4:
        result = (j / 2 + i / 3) & 0x1;
        break;
      case 5: {
        int temp = i * j;
        // The sum is 0 only when i * j is divisible by both 2 and 3, that is, by 6.
        result = (temp & 0x1) + temp % 3;
        break;
      }
      case 6: {
        int temp = i * j;
        // Only the parity of the sum is kept. For example, i * j = 3 gives (1 + 0) & 1 = 1, so the
        // module is not masked.
        result = ((temp & 0x1) + temp % 3) & 0x1;
        break;
      }
      case 7:
        result = (((i + j) & 0x1) + (i * j) % 3) & 0x1;
        break;
      default: throw new IllegalArgumentException("Invalid mask pattern: " + maskingBit);
    }

    return result == 0;
  }

  private static boolean isWhiteRun(byte[] array, int from, int to) {

    // The window is half-open, [from, to), and clipped to the row. The clipped-off part counts as
    // white, so at x = 0 the left window is empty and returns true.
    int start = Math.max(from, 0);
    int end = Math.min(to, array.length);

    for (int i = start; i < end; ++i) {
      if (array[i] == 1) {
        return false;
      }
    }

    return true;
  }

  private static boolean isWhiteColumn(byte[][] matrix, int xAxis, int from, int to) {

    int start = Math.max(from, 0);
    // The window is clipped to the number of rows, as in isWhiteRun. xAxis must already be a valid
    // column.
    int end = Math.min(to, matrix.length);

    for (int i = start; i < end; ++i) {
      if (matrix[i][xAxis] == 1) {
        return false;
      }
    }

    return true;
  }
}
