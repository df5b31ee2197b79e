/*
 * Exercises the public surface of BigDecimal and MathContext with JUnit 4, one test method per
 * area: parsing, construction from Java numbers, the four operations with and without a
 * MathContext, integer division and remainder, powers, one-operand results, comparison, scale,
 * conversion, text output, column layout and serialization. Each check builds operands through num
 * and compares the toString of the result with an expected string, while assertThrows covers the
 * inputs that must fail. The save and load helpers round-trip a value through an in-memory object
 * stream.
 */
package be.velvovan.math;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.math.BigInteger;

import org.junit.Test;

/**
 * One test for each job of the library, through BigDecimal and MathContext as a caller uses them.
 */
public class BigDecimalTest {

    /**
     * Shared with DecimalRulesTest through a static import, so both test classes make operands
     * only through the string constructor.
     */
    static BigDecimal num(String text) {
        return new BigDecimal(text);
    }

    /**
     * Turns an array result such as divideAndRemainder's into strings in the same order, so
     * assertArrayEquals can compare it with plain text.
     */
    static String[] strings(BigDecimal[] values) {
        String[] texts = new String[values.length];
        for (int i = 0; i < values.length; i++)
            texts[i] = values[i].toString();
        return texts;
    }

    @Test
    public void readsNumbersFromText() {
        assertEquals("1.5E+3", num("1.5E3").toString());
        assertEquals("-0.05", num("-0.05").toString());
        assertEquals("0.5", num("+.5").toString());
        // The second argument is the character read as the decimal point, so the comma here parses
        // as one.
        assertEquals("1.25", new BigDecimal("1,25", ',').toString());
        // Arabic-Indic digits one, two and three
        assertEquals("12.3", new BigDecimal("\u0661\u0662.\u0663".toCharArray()).toString());
        // Offset 2 and length 4 select "3.25", skipping the x's before it and the y's after it.
        assertEquals("3.25", new BigDecimal("xx3.25yy".toCharArray(), 2, 4).toString());
        assertEquals("3.5", new BigDecimal("3.5".getBytes()).toString());
        // Offset 0 and length 2 cover only "-7", so the ';' passed as the separator lies outside
        // the parsed range.
        assertEquals("-7", new BigDecimal("-7;".getBytes(), 0, 2, ';').toString());
        // Each string lacks a required digit, repeats the point, or carries letters or a trailing
        // space, and each must raise NumberFormatException rather than parse a prefix.
        for (String bad : new String[] { "1E", "", "-", "1..2", "E5", "1E+", "abc", "1 " })
            assertThrows(bad, NumberFormatException.class, () -> num(bad));
    }

    @Test
    public void makesNumbersFromJavaNumbers() {
        assertEquals("12", new BigDecimal(12).toString());
        // The minimum int and long are the values whose magnitude does not fit their own type, so
        // they test the edge of the conversion.
        assertEquals("-2147483648", new BigDecimal(Integer.MIN_VALUE).toString());
        assertEquals("-9223372036854775808", new BigDecimal(Long.MIN_VALUE).toString());
        // 0.75 is 3 × 2^-2, exact in binary; 0.1 is not
        assertEquals("0.75", new BigDecimal(0.75).toString());
        assertEquals("0.1000000000000000055511151231257827021181583404541015625",
                new BigDecimal(0.1).toString());
        // valueOf gives the short 0.1, where the double constructor gives the full binary
        // expansion.
        assertEquals("0.1", BigDecimal.valueOf(0.1).toString());
        // The int is the scale: 12345 with scale 3 is 12345 × 10^-3 = 12.345.
        assertEquals("12.345", new BigDecimal(new BigInteger("12345"), 3).toString());
        assertEquals("-123456789012345678901234567890",
                new BigDecimal(new BigInteger("-123456789012345678901234567890")).toString());
        // The scale of the JDK value is kept, so the trailing zero of -1.50 survives.
        assertEquals("-1.50", new BigDecimal(new java.math.BigDecimal("-1.50")).toString());
        assertEquals("7.5", new BigDecimal(num("7.5")).toString());
        assertEquals("5", BigDecimal.valueOf(5).toString());
        // valueOf(12345, 2) is 12345 × 10^-2; a negative scale is refused with
        // NumberFormatException.
        assertEquals("123.45", BigDecimal.valueOf(12345, 2).toString());
        assertThrows(NumberFormatException.class, () -> BigDecimal.valueOf(1, -1));
        // NaN has no decimal value, so the double constructor refuses it.
        assertThrows(NumberFormatException.class, () -> new BigDecimal(Double.NaN));
    }

    @Test
    public void addsAndSubtracts() {
        // The operands align to three places, 1.250 + 0.755 = 2.005, and the sum keeps the larger
        // scale.
        assertEquals("2.005", num("1.25").add(num("0.755")).toString());
        assertEquals("0.001", num("1").subtract(num("0.999")).toString());
        // Without a MathContext nothing is rounded, so all 21 digits of the difference are kept.
        assertEquals("-99999999999999999999.9",
                num("0.1").subtract(num("100000000000000000000")).toString());
        // 12.345 is rounded to 12.3 before the addition
        assertEquals("13.3", num("12.345").add(num("1"), new MathContext(3, 0)).toString());
        // Leading zeros of a difference are not digits
        assertEquals("0.01", num("1.00").subtract(num("0.99"), new MathContext(2, 0)).toString());
        // 10 − 4.1 = 5.9 needs only two digits, so precision 2 leaves it exact and no exponent is
        // needed.
        assertEquals("5.9", num("10").subtract(num("4.1"), new MathContext(2, 1)).toString());
        assertEquals("-5.9", num("-10").add(num("4.1"), new MathContext(2, 1)).toString());
        // 100 − 4.1 = 95.9 is three digits, fitting precision 3 with nothing dropped.
        assertEquals("95.9", num("100").subtract(num("4.1"), new MathContext(3, 0)).toString());
        // With lostDigits set, an operand with more than three significant digits is an error, yet
        // 1.200 is accepted because its digits past the third are zeros; the sum 2.200 is then
        // rounded to 2.20.
        MathContext lostDigits = new MathContext(3, 0, true, BigDecimal.ROUND_HALF_UP);
        assertEquals("2.20", num("1.200").add(num("1"), lostDigits).toString());
        // 1.234 has a non-zero fourth digit, so it fails whether it is the left or the right
        // operand.
        assertThrows(ArithmeticException.class, () -> num("1.234").add(num("1"), lostDigits));
        assertThrows(ArithmeticException.class, () -> num("1").subtract(num("1.234"), lostDigits));
    }

    @Test
    public void multiplies() {
        assertEquals("-0.375", num("1.5").multiply(num("-0.25")).toString());
        // 5E+2 is held with scale 0, as 1E+3 is below, so the product is 500 × 0.3 with scale 0 +
        // 1 = 1, giving 150.0.
        assertEquals("150.0", num("5E+2").multiply(num("0.3")).toString());
        // Both operands have 30 digits; the exact 60-digit product checks that nothing is rounded
        // without a MathContext.
        assertEquals("121932631137021795226185032733622923332237463801111263526900",
                num("123456789012345678901234567890").multiply(num("987654321098765432109876543210"))
                        .toString());
        // 1.23 × 4.56 = 5.6088, which three digits round to 5.61.
        assertEquals("5.61", num("1.23").multiply(num("4.56"), new MathContext(3, 0)).toString());
    }

    @Test
    public void divides() {
        // Without a scale or precision the result keeps the dividend's scale
        assertEquals("0", num("1").divide(num("3")).toString());
        // 1.00 / 3 keeps the dividend's scale 2, so 0.333… becomes 0.33.
        assertEquals("0.33", num("1.00").divide(num("3")).toString());
        // With only a mode given the scale is still the dividend's: 0.666… at two places, which
        // ROUND_UP moves away from zero to 0.67.
        assertEquals("0.67", num("2.00").divide(num("3"), BigDecimal.ROUND_UP).toString());
        // Here the scale 4 is given, so 2 / 3 is 0.6666 once ROUND_DOWN drops the rest.
        assertEquals("0.6666", num("2").divide(num("3"), 4, BigDecimal.ROUND_DOWN).toString());
        // Precision counts significant digits, not places, so the leading zero uses none of the
        // five: 0.33333.
        assertEquals("0.33333", num("1").divide(num("3"), new MathContext(5, 0)).toString());
        // Exactly -8948.4375: an exact tie, which ROUND_HALF_DOWN takes down
        assertEquals("-8948.437", num("5727").divide(num("-0.64"),
                new MathContext(7, 0, false, BigDecimal.ROUND_HALF_DOWN)).toString());
        // -4.006 / 0.200 is exactly -20.03, so ROUND_FLOOR has nothing to drop and the result fits
        // four digits.
        assertEquals("-20.03", num("-4.006").divide(num("0.200"),
                new MathContext(4, 0, false, BigDecimal.ROUND_FLOOR)).toString());
        assertThrows(ArithmeticException.class, () -> num("1").divide(num("0")));
        // A zero divisor fails even with an explicit scale, whatever the divisor's own scale.
        assertThrows(ArithmeticException.class, () -> num("1").divide(num("0.00"), 2, 4));
        // A negative scale is refused.
        assertThrows(ArithmeticException.class, () -> num("1").divide(num("3"), -1, 4));
    }

    @Test
    public void dividesToIntegerAndRemainder() {
        // 7.5 / 2 = 3.75, whose integer part is 3; the remainder is 7.5 − 3 × 2 = 1.5.
        assertEquals("3", num("7.5").divideInteger(num("2")).toString());
        assertEquals("1.5", num("7.5").remainder(num("2")).toString());
        // -7 / 2 truncates toward zero to -3, and -7 − (-3 × 2) = -1, so the remainder takes the
        // dividend's sign.
        assertArrayEquals(new String[] { "-3", "-1" },
                strings(num("-7").divideAndRemainder(num("2"))));
        MathContext halfEven = new MathContext(2, 1, false, BigDecimal.ROUND_HALF_EVEN);
        // 2900 and -9939 round to 2.9E+3 and -9.9E+3: the quotient is 0 and the remainder the
        // rounded dividend
        assertEquals("2.9E+3", num("2900").remainder(num("-9939"), halfEven).toString());
        assertArrayEquals(new String[] { "0", "2.9E+3" },
                strings(num("2900").divideAndRemainder(num("-9939"), halfEven)));
        // -1.0 / 7 has integer quotient 0, so the remainder is the dividend, written with one
        // digit as -1.
        assertEquals("-1", num("-1.0").remainder(num("7"), new MathContext(1, 1)).toString());
        // 400 / 409 is below one, so the quotient is 0 and the remainder is 400, written with one
        // digit in form 1 as 4E+2.
        assertEquals("4E+2", num("400").remainder(num("409"),
                new MathContext(1, 1, false, BigDecimal.ROUND_UP)).toString());
        // 12345 rounds to 1.23E+4, whose integer quotient by 1 needs five digits
        assertThrows(ArithmeticException.class,
                () -> num("12345").divideInteger(num("1"), new MathContext(3, 0)));
        // A zero divisor fails for remainder just as for divide.
        assertThrows(ArithmeticException.class, () -> num("1").remainder(num("0")));
    }

    @Test
    public void raisesToWholePowers() {
        // An exact power keeps every digit: 1.5² = 2.25 has twice the base's scale.
        assertEquals("1024", num("2").pow(10).toString());
        assertEquals("2.25", num("1.5").pow(2).toString());
        // A power of 0 gives 1 with no fraction digits, whatever the base's scale.
        assertEquals("1", num("9.9").pow(0).toString());
        // A BigDecimal exponent is accepted when it is a whole number; 1.5 below is not.
        assertEquals("8", num("2").pow(num("3")).toString());
        // A negative power needs a MathContext; 2^-2 = 1 / 4 = 0.25 exactly, well within five
        // digits.
        assertEquals("0.25", num("2").pow(-2, new MathContext(5, 0)).toString());
        // 1.06^160 is near eleven thousand; kept to three digits and written in form 1 it is
        // 1.12E+4.
        assertEquals("1.12E+4", num("1.06").pow(160, new MathContext(3, 1)).toString());
        // Without a MathContext a negative power fails, as does an exponent with a fraction.
        assertThrows(ArithmeticException.class, () -> num("2").pow(-1));
        assertThrows(ArithmeticException.class, () -> num("2").pow(num("1.5")));
        // The power may not have more digits than the precision
        assertThrows(ArithmeticException.class, () -> num("2").pow(100, new MathContext(2, 0)));
    }

    @Test
    public void givesOneOperandResults() {
        assertEquals("-5", num("5").negate().toString());
        assertEquals("5.5", num("-5.5").negate().toString());
        // plus without a MathContext returns the same value with its sign, unlike abs.
        assertEquals("-5.5", num("-5.5").plus().toString());
        assertEquals("5.5", num("-5.5").abs().toString());
        // 123456 at three digits is 123000, written 1.23E+5 in form 1.
        assertEquals("1.23E+5", num("123456").round(new MathContext(3, 1)).toString());
        // negate with a MathContext rounds as well, giving the same digits with the sign flipped.
        assertEquals("-1.23E+5", num("123456").negate(new MathContext(3, 1)).toString());
        // normalize strips trailing zeros, so 1.2300 becomes 1.23 and a zero of any scale becomes
        // plain 0.
        assertEquals("1.23", num("1.2300").normalize().toString());
        assertEquals("0", num("0.00").normalize().toString());
        assertEquals("7", num("5").max(num("7")).toString());
        assertEquals("5", num("5").min(num("7")).toString());
        // Both round to 1.3 at two digits, so the left one is taken, rounded
        assertEquals("1.3", num("1.25").max(num("1.26"), new MathContext(2, 0)).toString());
    }

    @Test
    public void comparesAndHashes() {
        // compareTo looks only at value, so 1.0 and 1.00 compare equal; equals below also tells
        // apart forms of one number, 1.0 from 1.00 and 1E+3 from 1000.
        assertEquals(0, num("1.0").compareTo(num("1.00")));
        assertEquals(-1, num("-2").compareTo(num("1")));
        assertEquals(1, num("0.11").compareTo(num("0.1")));
        // The Object overload gives the same answer as the typed one.
        assertEquals(-1, num("-0.11").compareTo((Object) num("-0.1")));
        assertFalse(num("1.0").equals(num("1.00")));
        assertTrue(num("1.0").equals(num("1.0")));
        assertFalse(num("1E+3").equals(num("1000")));
        assertEquals(num("12.50").hashCode(), num("12.50").hashCode());
        // These two values differ only in sign and must hash differently.
        assertNotEquals(num("12.5").hashCode(), num("-12.5").hashCode());
        assertEquals(-1, num("-0.5").signum());
        assertEquals(0, num("0.00").signum());
    }

    @Test
    public void handlesScalePointAndDigits() {
        // scale counts digits after the point: one for 12.5, and zero for 1E+3 despite its
        // exponent.
        assertEquals(1, num("12.5").scale());
        assertEquals(0, num("1E+3").scale());
        // Raising the scale pads zeros and is exact, so no mode is needed; lowering 1.55 to one
        // place would drop a 5, and without a mode that fails.
        assertEquals("1.500", num("1.5").setScale(3).toString());
        // 1.545 at two places is a tie between 1.54 and 1.55; HALF_EVEN takes the even last digit,
        // 4.
        assertEquals("1.54", num("1.545").setScale(2, BigDecimal.ROUND_HALF_EVEN).toString());
        // 0.999 rounds up at the third place and the carry gives 1.00.
        assertEquals("1.00", num("0.999").setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        assertThrows(ArithmeticException.class, () -> num("1.55").setScale(1));
        // A mode value the method refuses gives IllegalArgumentException, not ArithmeticException.
        assertThrows(IllegalArgumentException.class, () -> num("1.55").setScale(1, 8));
        // Moving the point changes the value, not only the scale: 12.5 / 1000 = 0.0125 and 12.5 ×
        // 1000 = 12500.
        assertEquals("0.0125", num("12.5").movePointLeft(3).toString());
        assertEquals("12500", num("12.5").movePointRight(3).toString());
        // getDigits counts the digits of 125; getExponent gives the power of ten of the first
        // digit, 1 for 1.25 × 10^1 and -3 for 1.23 × 10^-3.
        assertEquals(3, num("12.5").getDigits());
        assertEquals(1, num("12.5").getExponent());
        assertEquals(-3, num("0.00123").getExponent());
        assertEquals(new BigInteger("125"), num("12.5").unscaledValue());
    }

    @Test
    public void convertsToJavaNumbers() {
        // intValue and longValue drop the fraction toward zero: 12.7 gives 12 and -12.7 gives -12.
        assertEquals(12, num("12.7").intValue());
        assertEquals(-12L, num("-12.7").longValue());
        assertEquals(0.125, num("0.125").doubleValue(), 0.0);
        assertEquals(0.125f, num("0.125").floatValue(), 0.0f);
        // The Exact forms accept each type's limits and throw ArithmeticException one past them or
        // on a fraction.
        assertEquals(-128, num("-128").byteValueExact());
        assertEquals(32767, num("32767").shortValueExact());
        assertEquals(Integer.MIN_VALUE, num("-2147483648").intValueExact());
        assertEquals(Long.MAX_VALUE, num("9223372036854775807").longValueExact());
        assertThrows(ArithmeticException.class, () -> num("128").byteValueExact());
        assertThrows(ArithmeticException.class, () -> num("2147483648").intValueExact());
        assertThrows(ArithmeticException.class, () -> num("9223372036854775808").longValueExact());
        assertThrows(ArithmeticException.class, () -> num("1.5").intValueExact());
        // The is…Value checks accept a zero fraction, as 127.0 shows, but return false on overflow
        // or a non-zero fraction instead of throwing.
        assertTrue(num("127.0").isByteValue());
        assertFalse(num("32768").isShortValue());
        assertTrue(num("-2147483648").isIntValue());
        assertFalse(num("2147483648").isIntValue());
        assertFalse(num("1.5").isIntValue());
        assertTrue(num("-9223372036854775808").isLongValue());
        assertFalse(num("9223372036854775808").isLongValue());
        // toBigInteger expands an exponent, 1E+20 into 21 digits, and truncates toward zero, -3.99
        // to -3.
        assertEquals(new BigInteger("100000000000000000000"), num("1E+20").toBigInteger());
        assertEquals(new BigInteger("-3"), num("-3.99").toBigInteger());
        assertThrows(ArithmeticException.class, () -> num("1.5").toBigIntegerExact());
        // toBigDecimal keeps the scale, so the JDK value equals 1.50 and not 1.5.
        assertEquals(new java.math.BigDecimal("1.50"), num("1.50").toBigDecimal());
    }

    @Test
    public void writesNumbersAsText() {
        // Engineering form pads the digits with zeros up to the exponent's multiple of three
        assertEquals("10E+3", num("1E+4").plus(new MathContext(1, 2)).toString());
        // toString with a character writes that character in place of the point.
        assertEquals("1,5", num("1.5").toString(','));
        // plus without a MathContext followed by toCharArray gives the plain text -0.005.
        assertArrayEquals("-0.005".toCharArray(), num("-5E-3").plus().toCharArray());
    }

    @Test
    public void laysNumbersOutInColumns() {
        // format(5, 2) pads the integer part to five places with spaces and rounds 123.456 to two
        // places: two spaces, then 123.46.
        assertEquals("  123.46", num("123.456").format(5, 2));
        // -1 leaves the integer part at its own width; rounding 9.99 to one place carries into
        // 10.0.
        assertEquals("10.0", num("9.99").format(-1, 1));
        // The third argument 3 pads the exponent to three digits, 008, and changing the fifth
        // argument from 1 to 2 turns 1.23E+008 into 123.46E+006, whose exponent is a multiple of
        // three.
        assertEquals("1.23E+008", num("123456789").format(-1, 2, 3, 4, 1, 4));
        assertEquals("123.46E+006", num("123456789").format(-1, 2, 3, 4, 2, 4));
        // With no exponent needed, the three exponent places become spaces after the number: 1.5
        // is followed by 3 + 2 = 5 spaces, for the E, the sign and the digits.
        assertEquals("1.5     ", num("1.5").format(-1, -1, 3, -1, 1, 4));
        // 123 needs three places before the point but only two are allowed, which is refused.
        assertThrows(IllegalArgumentException.class, () -> num("123.4").format(2, 1));
        // A fifth argument of 3, and below a sixth of 9, are refused in the same way.
        assertThrows(IllegalArgumentException.class, () -> num("123.4").format(-1, 1, -1, -1, 3, 4));
        assertThrows(IllegalArgumentException.class, () -> num("123.4").format(-1, 1, -1, -1, 1, 9));
    }

    @Test
    public void savesAndLoadsWithSerialization() throws Exception {
        // The values cover a negative number with a long fraction, zero, and one with an exponent;
        // each must come back equal and print as before, so scale and form survive the stream.
        for (String text : new String[] { "-123456789.0123", "0", "1.5E+7" }) {
            BigDecimal loaded = (BigDecimal) load(save(num(text)));
            assertEquals(num(text), loaded);
            assertEquals(text, loaded.toString());
        }
        // A fresh byte image of the first value, to be damaged and then loaded.
        byte[] bytes = save(num("-123456789.0123"));
        // The last bytes hold the digit words; a flipped bit in one is caught
        bytes[bytes.length - 3] ^= 4;
        // load must fail with StreamCorruptedException instead of returning a wrong value.
        assertThrows(StreamCorruptedException.class, () -> load(bytes));
        // A stream that fails while the words are written leaves the value as it was
        BigDecimal big = num("7".repeat(2000));
        OutputStream full = new OutputStream() {
            // Counts the bytes still allowed: the first 500 writes are discarded and the 501st
            // throws.
            int room = 500;

            public void write(int b) throws IOException {
                if (room-- == 0)
                    throw new IOException("Full");
            }
        };
        // The header written by the ObjectOutputStream constructor also counts against the 500
        // bytes.
        assertThrows(IOException.class, () -> new ObjectOutputStream(full).writeObject(big));
        // After the failure the value must still print all 2000 sevens.
        assertEquals("7".repeat(2000), big.toString());
    }

    /**
     * Closing the stream in try-with-resources flushes it before the bytes are taken.
     */
    static byte[] save(Object value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        }
        return bytes.toByteArray();
    }

    /**
     * Reads back exactly one object, which the caller casts.
     */
    static Object load(byte[] bytes) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        }
    }

    @Test
    public void mathContextSetsPrecisionFormLostDigitsAndRounding() {
        BigDecimal two = num("2"), three = num("3");
        // Precision 3 gives 0.667 under the default HALF_UP, and precision 10 gives nine sixes
        // ending in a rounded 7.
        assertEquals("0.667", two.divide(three, new MathContext(3, 0)).toString());
        assertEquals("0.6666666667", two.divide(three, new MathContext(10, 0)).toString());
        // ROUND_DOWN with the same precision keeps 0.666.
        assertEquals("0.666",
                two.divide(three, new MathContext(3, 0, false, BigDecimal.ROUND_DOWN)).toString());
        // 999.9 rounds to 1000 at three digits; form 1 writes it as 1.00E+3, form 0 below as plain
        // 1000.
        assertEquals("1.00E+3", num("999.9").round(new MathContext(3, 1)).toString());
        assertEquals("1000", num("999.9").round(new MathContext(3, 0)).toString());
        // 3.14 has three significant digits against precision 2 with lostDigits on, so the divisor
        // alone makes the division fail.
        assertThrows(ArithmeticException.class,
                () -> two.divide(num("3.14"), new MathContext(2, 0, true, BigDecimal.ROUND_HALF_UP)));
    }
}
