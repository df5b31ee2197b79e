/*
 * Checks the rounding rules BigDecimal applies, each as inputs against expected strings: every
 * rounding mode on a fixed set of ties and non-ties, ties decided by later digits, carries that
 * add a digit, the guard digit of rounded addition, zero operands, and when results switch to
 * exponent form. It shares num with BigDecimalTest and calls only setScale, round, plus, add,
 * subtract, multiply and divide.
 */
package be.velvovan.math;

import static be.velvovan.math.BigDecimalTest.num;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

/**
 * The rules the jobs rest on: the rounding modes, the guard digit of rounded addition, and the
 * precision and form of rounded results.
 */
public class DecimalRulesTest {

    /**
     * Ten values mirrored about zero, mixing exact ties (±2.5, ±5.5), values above and below the
     * half, and whole numbers, so each mode's behaviour for both signs shows in one row.
     */
    static final String[] VALUES = { "5.5", "2.5", "1.6", "1.1", "1.0", "-1.0", "-1.1", "-1.6",
            "-2.5", "-5.5" };

    /**
     * expected needs one entry per VALUES element in the same order; each value is set to scale 0
     * with the mode and compared as text, the message naming mode and value.
     */
    static void assertRounds(int mode, String... expected) {
        for (int i = 0; i < VALUES.length; i++)
            assertEquals("mode " + mode + " of " + VALUES[i], expected[i],
                    num(VALUES[i]).setScale(0, mode).toString());
    }

    @Test
    public void roundingModesToWholeNumbers() {
        assertRounds(BigDecimal.ROUND_UP, "6", "3", "2", "2", "1", "-1", "-2", "-2", "-3", "-6");
        assertRounds(BigDecimal.ROUND_DOWN, "5", "2", "1", "1", "1", "-1", "-1", "-1", "-2", "-5");
        assertRounds(BigDecimal.ROUND_CEILING, "6", "3", "2", "2", "1", "-1", "-1", "-1", "-2", "-5");
        assertRounds(BigDecimal.ROUND_FLOOR, "5", "2", "1", "1", "1", "-1", "-2", "-2", "-3", "-6");
        assertRounds(BigDecimal.ROUND_HALF_UP, "6", "3", "2", "1", "1", "-1", "-1", "-2", "-3", "-6");
        assertRounds(BigDecimal.ROUND_HALF_DOWN, "5", "2", "2", "1", "1", "-1", "-1", "-2", "-2", "-5");
        // HALF_EVEN sends 2.5 to 2 and 5.5 to 6, the even neighbour each time; HALF_UP and
        // HALF_DOWN differ from it only on these ties.
        assertRounds(BigDecimal.ROUND_HALF_EVEN, "6", "2", "2", "1", "1", "-1", "-1", "-2", "-2", "-6");
        // ROUND_UNNECESSARY passes when the dropped digits are zero and fails otherwise.
        assertEquals("-1", num("-1.0").setScale(0, BigDecimal.ROUND_UNNECESSARY).toString());
        assertThrows(ArithmeticException.class,
                () -> num("1.1").setScale(0, BigDecimal.ROUND_UNNECESSARY));
    }

    @Test
    public void halfModesLookPastTheFirstDroppedDigit() {
        // A digit past the first dropped 5 puts a value above the half: 2.51 goes to 3 even under
        // HALF_DOWN and -2.50000001 to -3 under HALF_EVEN, while 2.4999999999 stays below half
        // however many nines follow.
        assertEquals("3", num("2.51").setScale(0, BigDecimal.ROUND_HALF_DOWN).toString());
        assertEquals("-3", num("-2.50000001").setScale(0, BigDecimal.ROUND_HALF_EVEN).toString());
        assertEquals("2", num("2.4999999999").setScale(0, BigDecimal.ROUND_HALF_UP).toString());
    }

    @Test
    public void roundingCarriesIntoANewDigit() {
        // 9.999 at three digits rounds to 10.0, which still has three digits after the carry.
        assertEquals("10.0", num("9.999").round(new MathContext(3, 0)).toString());
        // The carry runs through whole words of nines
        assertEquals("10000000", num("9999999.5").setScale(0, BigDecimal.ROUND_HALF_UP).toString());
        // ROUND_CEILING raises any positive fraction, so fourteen nines carry to 1 followed by
        // fourteen zeros.
        assertEquals("100000000000000",
                num("99999999999999.9").setScale(0, BigDecimal.ROUND_CEILING).toString());
        // HALF_UP carries a negative value away from zero too, and the new digit gives the
        // exponent 14.
        assertEquals("-1.00E+14", num("-99999999999999.9").round(new MathContext(3, 1)).toString());
    }

    @Test
    public void roundedAdditionKeepsOneGuardDigit() {
        MathContext halfDown = new MathContext(3, 0, false, BigDecimal.ROUND_HALF_DOWN);
        // 0.0051 is cut to 0.005 below the guard digit, so 1.005 is a tie and goes down
        assertEquals("1.00", num("1.00").add(num("0.0051"), halfDown).toString());
        // 0.0061 is cut to 0.006, making 1.006 past the half, so it rounds up to 1.01.
        assertEquals("1.01", num("1.00").add(num("0.0061"), halfDown).toString());
        // An operand wholly below the precision leaves the other one alone
        MathContext up = new MathContext(3, 1, false, BigDecimal.ROUND_UP);
        assertEquals("1.00E+3", num("1000").add(num("0.6"), up).toString());
        // 6 reaches the precision's last place, 1006 at four digits, so ROUND_UP raises it to
        // 1010, written 1.01E+3.
        assertEquals("1.01E+3", num("1000").add(num("6"), up).toString());
    }

    @Test
    public void zeroOperandsAndCancellationDependOnTheForm() {
        // In form 0 a zero takes part and its exponent lowers the result's
        assertEquals("5.000", num("0.000").add(num("5")).toString());
        // The zero adds no digits, so 1.234 alone rounds to 1.23 at three digits.
        assertEquals("1.23", num("0").add(num("1.234"), new MathContext(3, 1)).toString());
        // Exact cancellation keeps the larger scale, 0.00, but with a MathContext in form 1 the
        // result is plain 0.
        assertEquals("0.00", num("1.5").subtract(num("1.50")).toString());
        assertEquals("0", num("1.5").subtract(num("1.50"), new MathContext(3, 1)).toString());
    }

    @Test
    public void roundedResultsTakeThePrecisionAndForm() {
        assertEquals("1.23E+5", num("123456").plus(new MathContext(3, 1)).toString());
        // Form 2 picks an exponent that is a multiple of three: 123456 is 123E+3, 1234567 is
        // 1.23E+6, and 0.00000012345 is 123E-9.
        assertEquals("123E+3", num("123456").plus(new MathContext(3, 2)).toString());
        assertEquals("1.23E+6", num("1234567").plus(new MathContext(3, 2)).toString());
        assertEquals("123E-9", num("0.00000012345").plus(new MathContext(3, 2)).toString());
        // 1234 fits in five digits, so form 1 still writes it plainly.
        assertEquals("1234", num("1234").plus(new MathContext(5, 1)).toString());
        // Rounded division drops trailing zeros in forms 1 and 2; multiplication keeps them
        assertEquals("2.5", num("10").divide(num("4"), new MathContext(5, 1)).toString());
        assertEquals("2.50", num("0.5").multiply(num("5.0"), new MathContext(5, 1)).toString());
    }

    @Test
    public void exponentFormStartsAtThePrecisionAndBelowMinusSix() {
        MathContext scientific = new MathContext(5, 1);
        // 0.000001 has exponent -6 and stays plain; one place lower, at -7, rounding in form 1
        // writes 1E-7, while plain toString of the same input keeps 0.0000001.
        assertEquals("0.000001", num("0.000001").plus(scientific).toString());
        assertEquals("1E-7", num("0.0000001").plus(scientific).toString());
        assertEquals("0.0000001", num("0.0000001").toString());
        // 12345 has five digits, equal to the precision, and stays plain; 123456 must lose a digit
        // and takes an exponent.
        assertEquals("12345", num("12345").plus(scientific).toString());
        assertEquals("1.2346E+5", num("123456").plus(scientific).toString());
        // Input parsed with an exponent prints with one, 1.2E-7, where the same size typed plainly
        // printed plainly above.
        assertEquals("1.2E-7", num("1.2E-7").toString());
    }
}
