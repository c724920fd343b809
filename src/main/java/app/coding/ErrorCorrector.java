/*
 * Corrects a received Reed-Solomon codeword over GaloisField.GF256 in place. decode computes
 * syndromes and returns early when all are zero. Otherwise runEuclid turns the syndrome polynomial
 * into an error locator and an error evaluator. findErrorLocations then finds the locator's roots,
 * findErrorMagnitudes applies Forney's formula to them, and decode subtracts each magnitude at the
 * matching array index. Each stage throws DecodeException on a result it cannot use.
 */
package app.coding;

import codec.DecodeException;

public final class ErrorCorrector {
  private final GaloisField field;

  public ErrorCorrector() {
    this.field = GaloisField.GF256;
  }

  /**
   * Chien-style search: every non-zero element below field.size() is tried as a root of the
   * locator, and the inverse of each root is an error location. The loop stops once degree-many
   * roots are found. It throws if fewer turn up, because a degree-d locator with under d roots in
   * the field cannot describe the errors.
   */
  private int[] findErrorLocations(FieldPoly errorLocator) throws DecodeException {
    int numErrors = errorLocator.getDegree();
    int[] result = new int[numErrors];
    int e = 0;
    for (int i = 1; i < field.size() && e < numErrors; i++) {
      if (errorLocator.evaluateAt(i) == 0) {
        result[e] = field.inverse(i);
        e++;
      }
    }

    if (e != numErrors) {
      throw DecodeException.create();
    }

    return result;
  }

  private int[] findErrorMagnitudes(
    FieldPoly errorEvaluator,
    FieldPoly errorLocator,
    int[] errorLocations
  ) {
    int degree = errorLocator.getDegree();
    int[] formalDerivativeCoefficients = new int[degree];

    // The derivative has one term fewer than the locator, and index degree - i holds i times the
    // x^i coefficient as the x^(i-1) term. For degree 3, i = 1 fills index 2 (the constant) and i
    // = 3 fills index 0 (x^2).
    for (int i = 1; i <= degree; i++) {
      formalDerivativeCoefficients[degree - i] = field.multiply(i, errorLocator.getCoefficient(i));
    }

    FieldPoly formalDerivative = new FieldPoly(field, formalDerivativeCoefficients);

    // This is directly applying Forney's Formula
    int length = errorLocations.length;
    int[] magnitudes = new int[length];

    // Each magnitude is -omega(X^-1) / sigma'(X^-1) for location X, stored in the same order as
    // errorLocations.
    for (int i = 0; i < length; i++) {
      int xiInverse = field.inverse(errorLocations[i]);
      int negEval = field.subtract(0, errorEvaluator.evaluateAt(xiInverse));
      int derivInverse = field.inverse(formalDerivative.evaluateAt(xiInverse));
      magnitudes[i] = field.multiply(negEval, derivInverse);
    }

    return magnitudes;
  }

  /**
   * Runs the extended Euclidean algorithm on a (x^R from decode) and b (the syndrome), tracking
   * only the t-coefficients. Each pass divides the older remainder by the newer one and forms tTmp
   * - q*tLast. It stops once the newest remainder's degree falls below R/2; that remainder and its
   * t become the evaluator and the locator. Both are scaled by the inverse of the locator's
   * constant term so that sigma(0) = 1, and a zero constant term throws.
   */
  private FieldPoly[] runEuclid(FieldPoly a, FieldPoly b, int R) throws DecodeException {
    FieldPoly rLast = a;
    FieldPoly rCur = b;

    // Swap so that rLast has the higher degree
    if (rLast.getDegree() < rCur.getDegree()) {
      FieldPoly temp = rCur;
      rCur = rLast;
      rLast = temp;
    }

    FieldPoly tLast = field.zero();
    FieldPoly tCur = field.one();

    // The swap at the top of each pass makes rCur the dividend and rLast the remainder from the
    // previous pass, so the degree test checks that newest remainder.
    while (true) {
      // Iterative version of Euclidean algorithm
      FieldPoly temp = rCur;
      rCur = rLast;
      rLast = temp;

      FieldPoly tTmp = tLast;

      tLast = tCur;

      if (rLast.getDegree() < (R / 2)) {
        break;
      }

      if (rLast.isZero()) {
        // Oops, Euclidean algorithm already terminated one step earlier...
        throw DecodeException.create();
      }

      FieldPoly q = field.zero();
      int m = rLast.getCoefficient(rLast.getDegree());
      int mInverse = field.inverse(m);

      // Long division: each step cancels rCur's leading term, and the FieldPoly constructor's
      // stripping of leading zeros lowers its degree. The isZero test is needed because once rCur
      // reaches 0 against a constant rLast, both degrees stay 0 and the loop would never end.
      while (rCur.getDegree() >= rLast.getDegree() && !rCur.isZero()) {
        int dd = rCur.getDegree() - rLast.getDegree();
        int cc = field.multiply(rCur.getCoefficient(rCur.getDegree()), mInverse);
        q = q.add(field.buildMonomial(dd, cc));
        rCur = rCur.subtract(rLast.multiplyByMonomial(dd, cc));
      }

      tCur = q.multiply(tLast).subtract(tTmp).negate();
    }

    int sigmaTildeAtZero = tLast.getCoefficient(0);
    if (sigmaTildeAtZero == 0) {
      throw DecodeException.create();
    }

    int invD = field.inverse(sigmaTildeAtZero);

    return new FieldPoly[] {
      tLast.scale(invD),
      rLast.scale(invD)
    };
  }

  /**
   * Returns the number of errors corrected, or 0 when every syndrome is zero. twoS is both the
   * syndrome count and the degree of the x^twoS polynomial passed to runEuclid.
   */
  public int decode(int[] received, int twoS, int[] erArray) throws DecodeException {
    FieldPoly poly = new FieldPoly(field, received);
    int[] syndromeCoefficients = new int[twoS];
    boolean noError = true;

    // Syndromes are the received polynomial evaluated at successive powers of the generator
    for (int i = twoS; i > 0; i--) {
      int eval = poly.evaluateAt(field.exp(i));
      syndromeCoefficients[(syndromeCoefficients.length - i)] = eval;

      if (eval != 0) {
        noError = false;
      }
    }

    if (noError) {
      return 0;
    }

    FieldPoly knownErrors = field.one();
    if (erArray != null) {
      for (int erLocRaw : erArray) {
        int erLoc = received.length - 1 - erLocRaw;
        int term = field.subtract(0, field.exp(erLoc));
        knownErrors = knownErrors.multiply(new FieldPoly(field, new int[] { term, 1 }));
      }
    }

    FieldPoly syndrome = new FieldPoly(field, syndromeCoefficients);
    FieldPoly[] sigmaOmega = runEuclid(field.buildMonomial(twoS, 1), syndrome, twoS);
    FieldPoly errorLocator = sigmaOmega[0];
    FieldPoly errorEvaluator = sigmaOmega[1];
    int[] errorLocations = findErrorLocations(errorLocator);
    int[] errorMagnitudes = findErrorMagnitudes(errorEvaluator, errorLocator, errorLocations);

    for (int i = 0; i < errorLocations.length; i++) {
      // Array index 0 holds the highest power, so exponent log(X) maps to index length - 1 -
      // log(X). With 10 symbols, log 2 gives index 7, while a log of 10 or more gives a negative
      // index and throws.
      int position = received.length - 1 - field.log(errorLocations[i]);
      if (position < 0) {
        throw DecodeException.create();
      }

      received[position] = field.subtract(received[position], errorMagnitudes[i]);
    }

    return errorLocations.length;
  }
}
