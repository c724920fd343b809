/*
 * Polynomial over a GaloisField, stored as an int array from the highest power down to the
 * constant. Every operation returns a new instance or an unchanged operand, and no method writes
 * into a stored array. The constructor strips leading zeros so the first element is non-zero
 * unless the polynomial is the constant 0; getDegree and isZero depend on that. All coefficient
 * arithmetic goes through the field, and add, multiply and subtract reject an operand from a
 * different field.
 */
package app.coding;

final class FieldPoly {
  private final GaloisField field;
  private final int[] coefficients;

  /**
   * @param field the Galois field
   * @param coefficients coefficients as ints representing elements of GF(size), arranged
   * from most significant (highest-power term) coefficient to least significant
   * @throws IllegalArgumentException if argument is empty
   */
  FieldPoly(GaloisField field, int[] coefficients) {
    if (coefficients.length == 0) {
      throw new IllegalArgumentException();
    }
    this.field = field;
    int lengthCoefficient = coefficients.length;
    // For example, {0,0,3,1} becomes {3,1} (degree 1) and {0,0} becomes {0}. When no stripping is
    // needed the caller's array is kept rather than copied, so the caller must not change it
    // afterwards.
    if (lengthCoefficient > 1 && coefficients[0] == 0) {
      // Leading term must be non-zero for anything except the constant polynomial "0"
      int firstNonZero = 1;
      while (firstNonZero < lengthCoefficient && coefficients[firstNonZero] == 0) {
        firstNonZero++;
      }
      if (firstNonZero == lengthCoefficient) {
        this.coefficients = new int[] { 0 };
      } else {
        this.coefficients = new int[lengthCoefficient - firstNonZero];
        System.arraycopy(coefficients,
            firstNonZero,
            this.coefficients,
            0,
            this.coefficients.length);
      }
    } else {
      this.coefficients = coefficients;
    }
  }

  FieldPoly add(FieldPoly other) {
    if (!field.equals(other.field)) {
      throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
    }
    // Returning an operand itself is possible because no method here modifies a stored array.
    if (isZero()) {
      return other;
    }
    if (other.isZero()) {
      return this;
    }
    // Terms are aligned at the constant end, so adding {a,b,c} and {d,e} gives {a, b+d, c+e}. The
    // first lengthDiff entries are copied from the longer array, and the constructor then strips
    // any leading terms that cancelled.
    int [] smallerCoefficients = coefficients;
    int [] largerCoefficients = other.coefficients;
    if (smallerCoefficients.length > largerCoefficients.length) {
      int [] temp = smallerCoefficients;
      smallerCoefficients = largerCoefficients;
      largerCoefficients = temp;
    }
    int[] sumDiff = new int[largerCoefficients.length];
    int lengthDiff = largerCoefficients.length - smallerCoefficients.length;
    // Copy high-order terms only found in higher-degree polynomial's coefficients
    System.arraycopy(largerCoefficients, 0, sumDiff, 0, lengthDiff);

    for (int i = lengthDiff; i < largerCoefficients.length; i++) {
      sumDiff[i] = field.add(smallerCoefficients[i - lengthDiff], largerCoefficients[i]);
    }

    return new FieldPoly(field, sumDiff);
  }

  /**
   * @param a evaluation point
   * @return value of this polynomial at the given "a"
   */
  int evaluateAt(int a) {
    int result = 0;
    if (a == 0) {
      // Just return the x^0 coefficient
      return getCoefficient(0);
    }
    if (a == 1) {
      // Just the sum of the coefficients
      for (int coefficient : coefficients) {
        result = field.add(result, coefficient);
      }
      return result;
    }
    // Horner's rule: for {2,0,5} this computes ((2*a)+0)*a+5 in field arithmetic.
    result = coefficients[0];
    int size = coefficients.length;
    for (int i = 1; i < size; i++) {
      result = field.add(field.multiply(a, result), coefficients[i]);
    }
    return result;
  }

  /**
   * @param degree degree of the term
   * @return coefficient of the x^degree term
   */
  int getCoefficient(int degree) {
    // Indexing runs from the end, so degree 0 is the last element. A degree above getDegree()
    // throws ArrayIndexOutOfBoundsException.
    return coefficients[coefficients.length - 1 - degree];
  }

  int getDegree() {
    return coefficients.length - 1;
  }

  boolean isZero() {
    // Checking only the leading element is enough, because the constructor leaves a leading 0 only
    // for the constant 0.
    return coefficients[0] == 0;
  }

  FieldPoly scale(int scalar) {
    if (scalar == 0) {
      return field.zero();
    }
    if (scalar == 1) {
      return this;
    }
    int size = coefficients.length;
    int[] product = new int[size];
    for (int i = 0; i < size; i++) {
      product[i] = field.multiply(coefficients[i], scalar);
    }
    return new FieldPoly(field, product);
  }

  FieldPoly multiply(FieldPoly other) {
    if (!field.equals(other.field)) {
      throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
    }
    if (isZero() || other.isZero()) {
      return field.zero();
    }
    int[] aCoefficients = this.coefficients;
    int aLength = aCoefficients.length;
    int[] bCoefficients = other.coefficients;
    int bLength = bCoefficients.length;
    // Schoolbook convolution: term i of this times term j of other accumulates into slot i + j,
    // which needs aLength + bLength - 1 slots.
    int[] product = new int[aLength + bLength - 1];
    for (int i = 0; i < aLength; i++) {
      int aCoeff = aCoefficients[i];
      for (int j = 0; j < bLength; j++) {
        product[i + j] = field.add(product[i + j],
            field.multiply(aCoeff, bCoefficients[j]));
      }
    }
    return new FieldPoly(field, product);
  }

  FieldPoly multiplyByMonomial(int degree, int coefficient) {
    if (degree < 0) {
      throw new IllegalArgumentException();
    }
    if (coefficient == 0) {
      return field.zero();
    }
    int size = coefficients.length;
    // Multiplies by coefficient*x^degree by scaling every term and leaving degree zero entries at
    // the low end. For example, {1,2} with degree 2 gives {c,2c,0,0}.
    int[] product = new int[size + degree];
    for (int i = 0; i < size; i++) {
      product[i] = field.multiply(coefficients[i], coefficient);
    }
    return new FieldPoly(field, product);
  }

  FieldPoly negate() {
    int size = coefficients.length;
    int[] negative = new int[size];
    for (int i = 0; i < size; i++) {
      negative[i] = field.subtract(0, coefficients[i]);
    }
    return new FieldPoly(field, negative);
  }

  FieldPoly subtract(FieldPoly other) {
    if (!field.equals(other.field)) {
      throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
    }
    if (other.isZero()) {
      return this;
    }
    // Subtraction is addition of the operand with each coefficient replaced by its field negation.
    return add(other.negate());
  }

  @Override
  public String toString() {
    // Prints terms from the highest power down and skips zero coefficients. A coefficient of 1 is
    // written only for the constant, so {1,0,3} reads "x^2 + 3" and the zero polynomial prints an
    // empty string.
    StringBuilder result = new StringBuilder(8 * getDegree());
    for (int degree = getDegree(); degree >= 0; degree--) {
      int coefficient = getCoefficient(degree);
      if (coefficient != 0) {
        if (coefficient < 0) {
          result.append(" - ");
          coefficient = -coefficient;
        } else {
          if (result.length() > 0) {
            result.append(" + ");
          }
        }
        if (degree == 0 || coefficient != 1) {
          result.append(coefficient);
        }
        if (degree != 0) {
          if (degree == 1) {
            result.append('x');
          } else {
            result.append("x^");
            result.append(degree);
          }
        }
      }
    }
    return result.toString();
  }
}
