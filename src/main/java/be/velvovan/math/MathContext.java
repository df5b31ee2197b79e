/*
 * Holds the four settings that BigDecimal arithmetic reads. The fields are final and
 * package-private, so an instance never changes after construction and only code in this package
 * can read them.
 */
package be.velvovan.math;

/**
 * The settings of an operation: digits is the precision (0 means no rounding), form is how
 * results print (0 plain, 1 scientific, 2 engineering), lostDigits makes an operand with non-zero
 * digits past the precision an ArithmeticException, and roundingMode is one of BigDecimal.ROUND_*.
 */
public class MathContext {
    final int digits;
    final int form;
    final boolean lostDigits;
    final int roundingMode;

    // No lost-digits check, and ROUND_HALF_UP
    public MathContext(int digits, int form) {
        this(digits, form, false, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * The arguments are stored as given, with no range check here.
     */
    public MathContext(int digits, int form, boolean lostDigits, int roundingMode) {
        this.digits = digits;
        this.form = form;
        this.lostDigits = lostDigits;
        this.roundingMode = roundingMode;
    }

    // Plain arithmetic with no rounding of its own, the given mode where a fixed scale needs one
    static MathContext plain(int roundingMode) {
        // Form 0 and lostDigits false match the two-argument constructor; only the mode can differ
        // from its HALF_UP.
        return new MathContext(0, 0, false, roundingMode);
    }
}
