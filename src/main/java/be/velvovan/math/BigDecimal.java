/*
 * Implements signed decimal numbers of any length, each held as a sign, a power-of-ten exponent
 * and a coefficient stored seven decimal digits per int word, plus a flag that picks plain,
 * scientific or engineering text. Constructors parse text or convert primitives and java.math
 * values into that form. Arithmetic aligns the operands, combines their word arrays through the
 * static add and grow helpers, and rounds to an optional MathContext precision. Results of add,
 * multiply and division then pass through the private format step, which trims, rounds,
 * canonicalizes zero and chooses the display form. Word arrays are shared between instances, so
 * the helpers take an ownership flag and copy an array before changing it in place unless that
 * flag says it is private. Serialization writes the words with parity bits and a checksum, and
 * reading rejects data that fails those checks.
 */
package be.velvovan.math;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * The value of an instance is iTkn × coefficient × 10^iM10, with the coefficient read from aiWrd.
 * iNot changes only text output, hashing and equality, never the numeric value used by compareTo.
 */
public class BigDecimal extends Number implements Serializable {
    protected static final int iRADIX = 100;
    static final long serialVersionUID = 2533501154602368578L;

    public static final String copy = " EVALUATION VERSION Copyright (c) Example Company 1998, 1999. All rights reserved. ";
    
    /**
     * Powers of ten, M10[k] = 10^k for k = 0..9, where 10^9 is the largest that fits an int. This
     * block runs before the constants below, which call digitCount and so read M10.
     */
    private static final int[] M10 = new int[10];
    static {
        M10[0] = 1;
        for (int i = 1; i < M10.length; i++) {
            M10[i] = M10[i - 1] * 10;
        }
    }
    /**
     * Built through the short constructor, which needs digitCount and so M10 already filled. Their
     * word arrays are later handed to other instances, ZERO.aiWrd above all as the canonical zero,
     * so nothing may change them in place.
     */
    public static final BigDecimal ZERO = new BigDecimal((short) 0);
    public static final BigDecimal ONE = new BigDecimal((short) 1);
    public static final BigDecimal TWO = new BigDecimal((short) 2);
    public static final BigDecimal TEN = new BigDecimal((short) 10);

    /**
     * setScale and the public format accept only 0 to 7; the private round also takes mode 8,
     * which only checks for lost digits.
     */
    public static final int ROUND_UP = 0;
    public static final int ROUND_DOWN = 1;
    public static final int ROUND_CEILING = 2;
    public static final int ROUND_FLOOR = 3;
    public static final int ROUND_HALF_UP = 4;
    public static final int ROUND_HALF_DOWN = 5;
    public static final int ROUND_HALF_EVEN = 6;
    public static final int ROUND_UNNECESSARY = 7;

    // Digit words: [0] holds the digit count of word [1], the rest hold 7 digits each
    private int aiWrd[];
    /**
     * Sign, -1, 0 or 1; the parser and format set it to 0 for zero values, and sign tests
     * throughout read this field rather than the words.
     */
    private int iTkn;
    /**
     * Exponent: the value is the coefficient times 10^iM10, so a negative iM10 is the scale that
     * scale() reports and a positive one stands for trailing zeros not stored in the words.
     * Example: 1.25 is words {3, 125} with iM10 -2.
     */
    private int iM10;
    /**
     * Output form: 0 plain, 1 scientific with one digit before the point, 2 with the shown
     * exponent cut to a multiple of three. The parser sets 1 when the text has an exponent; format
     * sets it from the context's form.
     */
    private int iNot;

    /**
     * Context used by every overload without a MathContext argument; where it rounds, it rounds
     * half up.
     */
    private static final MathContext mcPLAIN = MathContext.plain(ROUND_HALF_UP);

    /**
     * Leaves aiWrd null and the sign and exponent zero; callers assign the words before the
     * instance is used.
     */
    private BigDecimal() {
        iNot = 0;
    }

    /**
     * Shares n's word array rather than copying it. Code that then changes the copy's words in
     * place passes false as the ownership flag to grow or round, which copies the array first.
     */
    public BigDecimal(BigDecimal n) {
        aiWrd = n.aiWrd;
        iTkn = n.iTkn;
        iM10 = n.iM10;
        iNot = n.iNot;
    }

    /**
     * Used only for the shared constants; values below 10^7 fit one word, so the array is just
     * {digit count, value}.
     */
    private BigDecimal(short s) {
        this();
        int i = s;
        if (i < 0) {
            iTkn = -1;
            i = -i;
        }
        else
            iTkn = (i == 0) ? 0 : 1;
        aiWrd = new int[] { digitCount(i), i };
    }

    /**
     * Builds the base-10^7 words of num. Example: 12345678 becomes num = -12345678, hi = 1 and low
     * word -(-12345678 + 10000000) = 2345678, giving {1, 1, 2345678}.
     */
    public BigDecimal(int num) {
        this();
        if (num == 0) {
            iTkn = 0;
            aiWrd = ZERO.aiWrd;
            return;
        }
        // Work with the negative value so that Integer.MIN_VALUE fits
        if (num > 0) {
            iTkn = 1;
            num = -num;
        }
        else
            iTkn = -1;
        // One word is enough below 10^7 in magnitude; otherwise two, since 2147483648, the largest
        // magnitude, splits into 214 and 7483648.
        if (num > -10000000) {
            aiWrd = new int[] { digitCount(num), -num };
            return;
        }
        // Java division truncates toward zero, so for negative num the quotient is minus the high
        // word and num + hi × 10^7 is minus the low word.
        int hi = -(num / 10000000);
        aiWrd = new int[] { digitCount(hi), hi, -(num + hi * 10000000) };
    }

    /**
     * Same scheme as the int constructor with up to three words; Long.MIN_VALUE splits into 92233,
     * 7203685 and 4775808, the limits longValue tests against.
     */
    public BigDecimal(long num) {
        this();
        if (num == 0L) {
            iTkn = 0;
            aiWrd = ZERO.aiWrd;
            return;
        }
        // Work with the negative value so that Long.MIN_VALUE fits
        if (num > 0L) {
            iTkn = 1;
            num = -num;
        }
        else
            iTkn = -1;
        if (num > -10000000L) {
            aiWrd = new int[] { digitCount((int) num), -(int) num };
            return;
        }
        // Below 10^14 two words suffice; above it the top word comes from dividing by 10^14 and
        // the rest is split again by 10^7.
        if (num > -100000000000000L) {
            int hi = -(int) (num / 10000000L);
            aiWrd = new int[] { digitCount(hi), hi, -(int) (num + hi * 10000000L) };
            return;
        }
        int hi = -(int) (num / 100000000000000L);
        long rest = num + hi * 100000000000000L;
        int mid = -(int) (rest / 10000000L);
        aiWrd = new int[] { digitCount(hi), hi, mid, -(int) (rest + mid * 10000000L) };
    }

    /**
     * Converts the exact binary value of the double, not its short decimal text (valueOf(double)
     * does that), by splitting it into an integer mantissa of up to 53 bits and a power of two.
     */
    public BigDecimal(double initial) {
        this();
        if (Double.isNaN(initial) || Double.isInfinite(initial))
            throw new NumberFormatException("Infinite or NaN");
        long bits = Double.doubleToLongBits(initial);
        // Bit 63 is the sign bit, so a non-negative long means a positive double.
        iTkn = (bits >= 0) ? 1 : -1;
        // Biased exponent, bits 52 to 62.
        int exp = (int) (bits >>> 52) & 0x7ff;
        // Normal numbers get their implicit leading bit; subnormals (exp 0) are doubled instead,
        // which together with the shared exp - 1075 below gives them their true scale of 2^-1074.
        long mantissa = (exp == 0 ? (bits << 1)
                : (bits | (1L << 52))) & ((1L << 53) - 1L);
        // Both +0.0 and -0.0 reach here and become the shared zero with sign 0.
        if (mantissa == 0) {
            aiWrd = ZERO.aiWrd;
            iTkn = 0;
            return;
        }
        // 1075 is the bias 1023 plus the 52 fraction bits, so the value is now mantissa × 2^exp.
        exp -= 1075;
        // Dropping trailing zero bits keeps the power of two, and so the later division or
        // multiplication, as small as possible. Example: 0.5 has exp 1022 and mantissa 2^52, which
        // becomes 2^52 × 2^-53 and after stripping 1 × 2^-1.
        while ((mantissa & 1) == 0) {
            mantissa = mantissa >>> 1;
            exp += 1;
        }
        BigDecimal x = valueOf(iTkn * mantissa);
        // Dividing by 2^k needs exactly k decimal places, since 2^-k = 5^k × 10^-k, so the
        // division with fixed scale -exp is exact. For 0.5 this is 1 / 2 at scale 1, giving 0.5.
        if (exp < 0) {
            BigDecimal quot[] = x.divideAndRemainder(TWO.pow(-exp),
                    mcPLAIN, -exp, false, false);
            x = quot[0];
        }
        else
            x = x.multiply(TWO.pow(exp));
        // Only the words and exponent come from x; the sign was already set from the bit pattern.
        aiWrd = x.aiWrd;
        iM10 = x.iM10;
    }

    /**
     * When the library's text uses an exponent, the parser also marks this number for scientific
     * output.
     */
    public BigDecimal(java.math.BigDecimal num) {
        this(num.toString());
    }

    /**
     * Decimal text of the integer, parsed with exponent 0.
     */
    public BigDecimal(BigInteger num) {
        this(num.toString(10));
    }

    /**
     * The exponent is overwritten after parsing, so 12345 with scale 2 gives 123.45; a negative
     * scale is rejected only after the text has been parsed.
     */
    public BigDecimal(BigInteger num, int scale) {
        this(num.toString(10));
        if (scale < 0)
            throw new NumberFormatException("Negative scale: " + scale);
        iM10 = -scale;
    }

    public BigDecimal(String num) {
        this(num.toCharArray(), 0, num.length(), '.');
    }

    public BigDecimal(String num, char decimalPoint) {
        this(num.toCharArray(), 0, num.length(), decimalPoint);
    }

    /**
     * Each byte is read as one character, so only ASCII digits, signs, 'e' or 'E' and the decimal
     * point are recognised.
     */
    public BigDecimal(byte c[]) {
        this(c, 0, c.length, '.');
    }

    public BigDecimal(byte c[], char decimalPoint) {
        this(c, 0, c.length, decimalPoint);
    }

    public BigDecimal(byte c[], int offset, int count) {
        this(c, offset, count, '.');
    }

    /**
     * Parses c[offset .. offset + count) in three passes: a backward scan for an exponent, a
     * forward pass over leading zeros and the decimal point that fixes the exponent, and a fill of
     * the digit words. Every failure breaks out of the search block to the single
     * NumberFormatException at the end, whose message shows the whole array rather than only the
     * slice.
     */
    public BigDecimal(byte c[], int offset, int count, char decimalPoint) {
        this();
        search: {
            int if_ok = offset + count;
            if ((c.length >= if_ok) && (offset >= 0) && (count > 0)) {
                iTkn = 1; // Assume positive
                // A '-' sets the sign and falls through to the '+' case, so both skip one
                // character; a sign with nothing after it is rejected.
                switch (c[offset]) {
                    case '-':
                        iTkn = -1;
                    case '+':
                        offset++; // Skip '+' or '-'
                        if (offset >= if_ok)
                            break search;
                }
                boolean hadexp = false; // No exponent yet
                int dotoff = if_ok; // End of the mantissa
                int idx = if_ok - 1;
                int ne = 2 + digitCount(999999999); // Longest exponent part, with 'E' and sign
                // Each pass moves idx one place left, starting at the second-to-last character
                // since an exponent needs a digit after 'E', never reaching the first character
                // and never going more than ne places from the end. Digits and other characters
                // continue the scan; finding the decimal point or running out ends it, and the
                // mantissa code below then runs once.
                for (;;) {
                    // Look backwards for an exponent, stopping at the decimal point
                    if (--idx > offset && if_ok - idx <= ne) {
                        byte ltr = c[idx];
                        if ((ltr == 'e') || (ltr == 'E')) {
                            dotoff = idx; // Record exp offset
                            idx++; // Skip 'E'
                            ltr = c[idx];
                            boolean neg = ltr == '-';
                            if (neg || ltr == '+') {
                                idx++;
                                if (idx >= if_ok)
                                    break search;
                                ltr = c[idx];
                            }
                            if ((if_ok - idx) > (ne - 2))
                                break search; // Too many exp digits
                            for (;;) {
                                int ci = ltr - '0';
                                if ((ci < 0) || (ci > 9))
                                    break search;
                                iM10 = iM10 * 10 + ci;
                                if (iM10 > 999999999)
                                    break search;
                                idx++;
                                if (idx >= if_ok)
                                    break;
                                ltr = c[idx];
                            }
                            if (neg)
                                iM10 = -iM10; // Set sign if appropriate
                            // The exponent is done; control leaves the if and goes on to the
                            // mantissa, which now ends at the 'E'.
                            hadexp = true;
                        }
                        else if (ltr != (byte) decimalPoint)
                            continue;
                    }
                    int numofdot = dotoff - offset; // Characters in the mantissa
                    // From here dotoff indexes the mantissa's last character, which the
                    // leading-zero loop never consumes, so "0" keeps one digit.
                    dotoff -= 1;
                    int dotat = -1;
                    int zeros = 0; // Leading zeros and dot
                    // Skips leading zeros and a decimal point among them; numofdot ends as the
                    // count of digits left, and iM10 drops by the number of digits after the
                    // point. Example: "0.0012" skips "0.00", leaving numofdot 2 and iM10 -4, that
                    // is 12 × 10^-4.
                    for (int i = offset; i < dotoff; i++) {
                        byte ltr = c[i];
                        if (ltr == (byte) decimalPoint) {
                            dotat = i - offset; // Offset of dot
                            numofdot--; // One fewer digits.
                            iM10 += dotat - (numofdot + zeros);
                        }
                        else {
                            if (ltr != '0')
                                break;
                            numofdot--;
                        }
                        zeros++;
                    }
                    if (dotat < 0) { // Didn't find the dot yet; look now
                        // The point lies among the remaining digits: dotat becomes its place among
                        // them and iM10 drops by the digits after it. Example: "12.5" gives dotat
                        // 2 and numofdot 3 once the '.' is uncounted, so iM10 is -1.
                        for (int i = offset + zeros; i <= dotoff; i++) {
                            if (c[i] == (byte) decimalPoint) {
                                dotat = i - offset - zeros; // Offset of dot
                                if (dotat == 0) { // Leading dot
                                    zeros--;
                                    numofdot++;
                                    dotat++;
                                }
                                // A trailing point is left out of the mantissa, so "12." parses as
                                // 12 with exponent 0.
                                if (i == dotoff)
                                    dotoff -= 1;
                                numofdot--; // Not counting the '.'
                                iM10 += dotat - numofdot;
                                if (numofdot + zeros <= 0)
                                    break search; // No digits
                                break;
                            }
                        }
                    }
                    else {
                        // The point was among the skipped zeros, so dotat turns negative and the
                        // digit loop below never meets it.
                        dotat -= zeros;
                        if (numofdot + zeros - 1 <= 0)
                            break search; // No non-zero digits
                    }
                    idx = offset + zeros; // Offset of first digit
                    // One header slot plus one word per seven digits; the top word takes what is
                    // left over. Example: 9 digits need 2 words, the top holding 2 digits and the
                    // next 7.
                    int di = (numofdot + 6) / 7; // Words needed
                    aiWrd = new int[di + 1];
                    int us = numofdot - (di * 7); // Digits in top word
                    if (us <= 0)
                        us += 7;
                    aiWrd[0] = us;
                    int iNw = 1; // Current word
                    int uq = 0;
                    // Digits are gathered in decimal and stored each time the current word is
                    // full, top word first.
                    for (int i = 0; i < numofdot; i++) {
                        if (i == dotat)
                            idx++; // Skip '.'
                        int ci = c[idx] - '0';
                        if ((ci < 0) || (ci > 9))
                            break search;
                        uq = uq + ci;
                        us--;
                        if (us <= 0) { // Store and reset word
                            us = 7;
                            aiWrd[iNw++] = uq;
                            uq = 0;
                        }
                        else
                            uq *= 10; // Accumulate
                        idx++;
                    }
                    // All digits were zero: the sign becomes 0 and a positive exponent is dropped
                    // while a negative one stays, so "0.00" keeps scale 2. With an explicit
                    // exponent the result is the shared zero with exponent 0.
                    if (aiWrd[1] == 0) {
                        iTkn = 0; // Force 0
                        if (iM10 > 0)
                            iM10 = 0;
                        if (hadexp) {
                            aiWrd = ZERO.aiWrd;
                            iM10 = 0;
                            return;
                        }
                    }
                    else if (hadexp) {
                        // With an explicit exponent the adjusted exponent must stay within
                        // ±999999999, and the number is marked for scientific output.
                        int iT = iM10 + getDigits() - 1;
                        if ((iT > 999999999) || (iT < -999999999))
                            break search; // Outside expectations
                        iNot = 1;
                    }
                    return;
                }
            }
        }
        throw new NumberFormatException("Not a number: " + new String(c));
    }

    public BigDecimal(char c[]) {
        this(c, 0, c.length, '.');
    }

    public BigDecimal(char c[], char decimalPoint) {
        this(c, 0, c.length, decimalPoint);
    }

    public BigDecimal(char c[], int offset, int count) {
        this(c, offset, count, '.');
    }

    /**
     * Same parser over chars; besides ASCII digits any Unicode decimal digit is accepted through
     * Character.digit, and the decimal point is compared as a full char.
     */
    public BigDecimal(char c[], int offset, int count, char decimalPoint) {
        this();
        search: {
            int if_ok = offset + count;
            if ((c.length >= if_ok) && (offset >= 0) && (count > 0)) {
                iTkn = 1; // Assume positive
                switch (c[offset]) {
                    case '-':
                        iTkn = -1;
                    case '+':
                        offset++; // Skip '+' or '-'
                        if (offset >= if_ok)
                            break search;
                }
                boolean hadexp = false; // No exponent yet
                int dotoff = if_ok; // End of the mantissa
                int idx = if_ok - 1;
                int ne = 2 + digitCount(999999999); // Longest exponent part, with 'E' and sign
                for (;;) {
                    // Look backwards for an exponent, stopping at the decimal point
                    if (--idx > offset && if_ok - idx <= ne) {
                        char ltr = c[idx];
                        if ((ltr == 'e') || (ltr == 'E')) {
                            dotoff = idx; // Record exp offset
                            idx++; // Skip 'E'
                            ltr = c[idx];
                            boolean neg = ltr == '-';
                            if (neg || ltr == '+') {
                                idx++;
                                if (idx >= if_ok)
                                    break search;
                                ltr = c[idx];
                            }
                            if ((if_ok - idx) > (ne - 2))
                                break search; // Too many exp digits
                            for (;;) {
                                int ci = ltr - '0';
                                // Characters below '0' fail at once; those above '9' are tried
                                // through Character.digit.
                                if (ci < 0 || ci > 9 && (ci = Character.digit(ltr, 10)) < 0)
                                    break search;
                                iM10 = iM10 * 10 + ci;
                                if (iM10 > 999999999)
                                    break search;
                                idx++;
                                if (idx >= if_ok)
                                    break;
                                ltr = c[idx];
                            }
                            if (neg)
                                iM10 = -iM10; // Set sign if appropriate
                            hadexp = true;
                        }
                        else if (ltr != decimalPoint)
                            continue;
                    }
                    int numofdot = dotoff - offset; // Characters in the mantissa
                    dotoff -= 1;
                    int dotat = -1;
                    int zeros = 0; // Leading zeros and dot
                    for (int i = offset; i < dotoff; i++) {
                        char ltr = c[i];
                        if (ltr == decimalPoint) {
                            dotat = i - offset; // Offset of dot
                            numofdot--; // One fewer digits.
                            iM10 += dotat - (numofdot + zeros);
                        }
                        else {
                            // A zero digit from another script also counts as a leading zero.
                            if (ltr != '0' && (ltr <= '9' || Character.digit(ltr, 10) != 0))
                                break;
                            numofdot--;
                        }
                        zeros++;
                    }
                    if (dotat < 0) { // Didn't find the dot yet; look now
                        for (int i = offset + zeros; i <= dotoff; i++) {
                            if (c[i] == decimalPoint) {
                                dotat = i - offset - zeros; // Offset of dot
                                if (dotat == 0) { // Leading dot
                                    zeros--;
                                    numofdot++;
                                    dotat++;
                                }
                                if (i == dotoff)
                                    dotoff -= 1;
                                numofdot--; // Not counting the '.'
                                iM10 += dotat - numofdot;
                                if (numofdot + zeros <= 0)
                                    break search; // No digits
                                break;
                            }
                        }
                    }
                    else {
                        dotat -= zeros;
                        if (numofdot + zeros - 1 <= 0)
                            break search; // No non-zero digits
                    }
                    idx = offset + zeros; // Offset of first digit
                    int di = (numofdot + 6) / 7; // Words needed
                    aiWrd = new int[di + 1];
                    int us = numofdot - (di * 7); // Digits in top word
                    if (us <= 0)
                        us += 7;
                    aiWrd[0] = us;
                    int iNw = 1; // Current word
                    int uq = 0;
                    for (int i = 0; i < numofdot; i++) {
                        if (i == dotat)
                            idx++; // Skip '.'
                        char ltr = c[idx];
                        int ci = ltr - '0';
                        if ((ci < 0) || (ci > 9) && ((ci = Character.digit(ltr, 10)) < 0))
                            break search;
                        uq = uq + ci;
                        us--;
                        if (us <= 0) { // Store and reset word
                            us = 7;
                            aiWrd[iNw++] = uq;
                            uq = 0;
                        }
                        else
                            uq *= 10; // Accumulate
                        idx++;
                    }
                    if (aiWrd[1] == 0) {
                        iTkn = 0; // Force 0
                        if (iM10 > 0)
                            iM10 = 0;
                        if (hadexp) {
                            aiWrd = ZERO.aiWrd;
                            iM10 = 0;
                            return;
                        }
                    }
                    else if (hadexp) {
                        int iT = iM10 + getDigits() - 1;
                        if ((iT > 999999999) || (iT < -999999999))
                            break search; // Outside expectations
                        iNot = 1;
                    }
                    return;
                }
            }
        }
        throw new NumberFormatException("Not a number: " + new String(c));
    }

    public BigDecimal abs() {
        return abs(mcPLAIN);
    }

    /**
     * Negative values go through negate and others through plus, so the result is also rounded to
     * the context.
     */
    public BigDecimal abs(MathContext ic) {
        return iTkn < 0 ? negate(ic) : plus(ic);
    }

    // Number of decimal digits in a
    static int digitCount(int a) {
        // Compares against M10 from 10^9 downward, so values 0 to 9 give 1. Example: 12345 stops
        // at i = 4 because 12345 >= 10^4, and the result is 5.
        if (a < 0)
            a = -a;
        int i = M10.length;
        while (--i > 0 && a < M10[i]) {
        }
        return i + 1;
    }

    public BigDecimal add(BigDecimal rhs) {
        return add(rhs, mcPLAIN);
    }

    /**
     * Aligns both operands to the smaller exponent, capped at the precision plus one guard digit,
     * then adds or subtracts the aligned arrays through the static add and lets format round.
     * lhsRounded and rhsRounded follow each operand's array and say whether it may be changed in
     * place.
     */
    public BigDecimal add(BigDecimal rhs, MathContext ic) {
        // With a non-plain form a zero operand adds nothing, so the other is only rounded.
        if (ic.form != 0) {
            if (iTkn == 0) {
                return rhs.plus(ic);
            }
            if (rhs.iTkn == 0) {
                return plus(ic);
            }
        }
        boolean lhsRounded = false, rhsRounded = false;
        BigDecimal l = this, r = rhs;
        int digits = ic.digits;
        // Operands longer than the precision are rounded first, on copies, because the copy
        // constructor shares the words.
        if (digits > 0) {
            if (getDigits() > digits) {
                l = new BigDecimal(this);
                lhsRounded = l.round(ic, false);
            }
            if (r.getDigits() > digits) {
                r = new BigDecimal(r);
                rhsRounded = r.round(ic, false);
            }
        }
        BigDecimal res = new BigDecimal();
        int add1, add2;
        if (l.iM10 == r.iM10) {
            res.iM10 = l.iM10;
            add1 = l.getDigits();
            add2 = r.getDigits();
        }
        else {
            BigDecimal hi, lo; // Operand with the larger and the smaller exponent
            boolean hiRounded;
            if (l.iM10 > r.iM10) {
                hi = l;
                lo = r;
                hiRounded = lhsRounded;
            }
            else {
                lo = l;
                hi = r;
                hiRounded = rhsRounded;
            }
            int hd = hi.getDigits();
            int ld = lo.getDigits();
            // Example: for 1.5 + 0.25, hi is 1.5 at exponent -1 with hd 2, and lo has ld 2, so acc
            // = 2 - 1 + 2 = 3, the digits of 1.50 at exponent -2.
            int acc = hd + hi.iM10 - lo.iM10; // Digits once aligned
            if ((digits > 0) && ((acc - ld) > digits)) {
                // The smaller operand lies wholly below the precision
                res.iM10 = hi.iM10;
                res.iTkn = hi.iTkn;
                // hi is padded with zeros up to the precision so format sees a full-length
                // coefficient; the padded copy is private, hence hiRounded becomes true.
                int tdig = digits - hd;
                if (tdig > 0) {
                    res.aiWrd = grow(hi.aiWrd, tdig, hiRounded);
                    hiRounded = true;
                    res.iM10 -= tdig;
                }
                else
                    res.aiWrd = hi.aiWrd;
                return res.format(ic, false, hiRounded);
            }
            res.iM10 = lo.iM10; // Go with the smaller scale
            // The aligned width is cut to digits + 1; the lowest tdig digits of the smaller
            // operand are dropped by passing a smaller digit count, and the result exponent rises
            // by the same amount.
            if ((digits > 0) && (acc > digits + 1)) {
                int tdig = acc - digits - 1;
                acc = digits + 1;
                ld -= tdig;
                res.iM10 += tdig;
            }
            if (acc > hd)
                hd = acc;
            // add1 and add2 stay tied to l and r, whichever of them was hi.
            if (l.iM10 >= r.iM10) {
                add1 = hd;
                add2 = ld;
            }
            else {
                add2 = hd;
                add1 = ld;
            }
        }
        // The result starts with l's sign, or plus for a zero l; the swap below negates it when r
        // turns out larger in a subtraction.
        res.iTkn = (l.iTkn == 0) ? 1 : l.iTkn;
        int[] lw = l.aiWrd;
        int[] rw = r.aiWrd;
        int quot;
        if ((l.iTkn < 0) == (r.iTkn < 0)) { // Both sides same sign
            int over;
            // When lw would need more padding beyond its current words than rw, the arrays,
            // lengths and flags are swapped. Addition commutes, and the static add can apply a
            // positive shift of rw through its multiplier instead of a grown copy.
            if ((over = add1 - (lw.length - 1) * 7) > 0
                    && over > add2 - (rw.length - 1) * 7) {
                int[] tmp = lw;
                lw = rw;
                rw = tmp;
                int tdig = add1;
                add1 = add2;
                add2 = tdig;
                boolean trh = lhsRounded;
                lhsRounded = rhsRounded;
                rhsRounded = trh;
            }
            quot = 1;
        }
        else {
            // Signs differ, so r's magnitude is subtracted from l's; the larger magnitude must be
            // on the left so the result ends without a borrow.
            quot = -1;
            int lhv = 0, rhv = 0;
            if (add1 == add2) {
                // Compare the aligned magnitudes word by word
                int i = lw[0] - rw[0];
                // i is how many more digits lw's top word holds; the other side's words are read
                // shifted by |i| digits, each built from one word's low part times di plus the
                // next word's top part, so both line up. Missing words count as zero.
                int di, dm;
                if (i != 0) {
                    di = M10[(i > 0) ? i : -i];
                    dm = 10000000 / di;
                }
                else {
                    di = 1;
                    dm = 1;
                }
                int ui = 1;
                int lhu = lw.length - 1;
                int rhu = rw.length - 1;
                // Stops at the first differing word. If both run out equal, the magnitudes match:
                // non-plain forms get ZERO, and plain form goes on to a zero result that keeps the
                // aligned exponent.
                while (lhv == rhv) {
                    if (ui > lhu && ui > rhu) {
                        if (ic.form != 0) {
                            return ZERO;
                        }
                        break;
                    }
                    if (i == 0) {
                        lhv = (ui > lhu) ? 0 : lw[ui];
                        rhv = (ui > rhu) ? 0 : rw[ui];
                    }
                    else if (i > 0) {
                        lhv = (ui > lhu) ? 0 : lw[ui];
                        rhv = (ui > rhu) ? 0 : rw[ui] % dm * di
                                + ((ui == rhu) ? 0 : rw[ui + 1] / dm);
                    }
                    else {
                        lhv = (ui > lhu) ? 0 : lw[ui] % dm * di
                                + ((ui == lhu) ? 0 : lw[ui + 1] / dm);
                        rhv = (ui > rhu) ? 0 : rw[ui];
                    }
                    ui++;
                }
            }
            // r is the larger when its aligned length is longer and it is non-zero, when l is a
            // zero with the longer length, or when the word comparison found it larger.
            if ((add1 < add2) && (rw[1] != 0)
                    || ((add1 > add2) && (lw[1] == 0))
                    || (lhv < rhv)) {
                int[] tmp = lw;
                lw = rw;
                rw = tmp;
                int tdig = add1;
                add1 = add2;
                add2 = tdig;
                res.iTkn = -res.iTkn;
                boolean trh = lhsRounded;
                lhsRounded = rhsRounded;
                rhsRounded = trh;
            }
        }
        // Negative lengths tell the static add to align the operands by digit counts.
        int[] sum = res.aiWrd = add(lw, -add1, lhsRounded, false, rw, -add2,
                rhsRounded, quot);
        // format may change the words in place only if they are private: a reused lw or rw keeps
        // its own flag, while a new array is private.
        return res.format(ic, false, sum == lw ? lhsRounded : (sum == rw ? rhsRounded : true));
    }

    /**
     * Adds rw × mult into lw word by word: mult is 1 to add, -1 to subtract, and minus the
     * quotient estimate in division. lv and rv are word lengths when non-negative, otherwise
     * negated digit counts to align. The result may reuse lw or rw when owned and the right
     * length; with inPlace, lw may also be longer than needed.
     */
    private static int[] add(int[] lw, int lv, boolean lhsRounded,
            boolean inPlace, int[] rw, int rv, boolean rhsRounded,
            int mult) {
        int ll; // Digits in the result
        // With word lengths, ll is the top-word digit count of the longer array, or of the one
        // with more top digits when the lengths match; it sets the smallest count stored in res[0]
        // at the end.
        if (lv >= 0 && rv >= 0) {
            if (lv >= rv && (lv != rv || lw[0] >= rw[0]))
                ll = lw[0];
            else
                ll = rw[0];
        }
        else {
            // Negative lengths are digit counts: align both operands
            int ld = -lv;
            int rd = -rv;
            ll = (ld > rd) ? ld : rd;
            int lx, lm;
            // lx is how many digits lw must gain, or lose when negative. Only the part within a
            // word, lm, needs a real shift through grow; whole words just change lv, so extra low
            // words read as zeros and a shorter lv skips lw's lowest words, dropping them without
            // a copy.
            if ((lm = (lx = ld - getDigits(lw)) % 7) != 0) {
                if (lm < 0 && !lhsRounded && ld < rd) {
                    lw = grow(lw, lx, lhsRounded);
                    lv = lw.length;
                }
                else {
                    lw = grow(lw, lm, lhsRounded);
                    lv = lw.length + lx / 7;
                }
                lhsRounded = true;
            }
            else
                lv = lw.length + lx / 7;
            int rx, rm;
            // rw is grown only for a negative shift within a word; a positive one of rm digits
            // scales mult by 10^rm, and the carries in the main loop move the digits across words.
            if ((rm = (rx = rd - getDigits(rw)) % 7) < 0) {
                if (rm < 0 && !rhsRounded && rd <= lv) {
                    rw = grow(rw, rx, rhsRounded);
                    rv = rw.length;
                }
                else {
                    rw = grow(rw, rm, rhsRounded);
                    rv = rw.length + rx / 7;
                }
                rhsRounded = true;
            }
            else {
                mult *= M10[rm];
                rv = rw.length + rx / 7;
            }
        }
        int iW = lw.length;
        int iC = rw.length;
        int q = lv;
        if (rv > q)
            q = rv;
        int[] res;
        if (lhsRounded && ((inPlace && (q <= iW)) || q == iW)) {
            res = lw;
        }
        else if (rhsRounded && q == iC) {
            res = rw;
        }
        else {
            res = new int[q];
        }
        // acc carries between words and goes negative while subtracting; tq is the multiplier as a
        // long so that w × tq cannot overflow int.
        long acc = 0;
        long tq = mult;
        int cr = q;
        int gap;
        // Words of rw past its array are implied zeros, so lw's low words go to the result
        // unchanged, and zeros where lw is short too.
        if ((gap = rv - iC) > 0) {
            int pad;
            if (res == lw && !inPlace && (pad = lv - iW) > 0) {
                if (pad > gap)
                    pad = gap;
                rv -= pad;
                lv -= pad;
                gap -= pad;
                while (pad-- > 0)
                    res[--cr] = 0;
            }
            int n = gap;
            if (gap > 0) {
                if (n >= iW)
                    n = iW - 1;
                if (n >= lv)
                    n = lv - 1;
                int h = lv - n;
                cr -= n;
                if (res != lw || h != cr)
                    System.arraycopy(lw, h, res, cr, n);
                rv -= gap;
                int z = gap - n;
                lv = h - z;
                while (z-- > 0)
                    res[--cr] = 0;
            }
        }
        // Walks the result from its lowest word up; lv and rv step down with cr, so each result
        // word meets the matching word of each operand, and indices outside an array read as zero.
        while (--cr > 0) {
            if (--lv > 0 && lv < iW)
                acc += lw[lv];
            int w;
            if (--rv > 0 && rv < iC && (w = rw[rv]) != 0)
                acc += w * tq;
            if (acc >= 0) {
                if (acc < 10000000L) {
                    res[cr] = (int) acc;
                    acc = 0;
                }
                else {
                    res[cr] = (int) (acc % 10000000L);
                    acc /= 10000000L;
                }
            }
            else {
                // Borrow: adding 10^14, a multiple of 10^7, makes the stored remainder
                // non-negative, and the quotient is lowered by one when that remainder is
                // non-zero, which gives floor division. Example: acc = -3 stores 9999997 and
                // carries -1.
                acc = acc / 10000000L - (((res[cr] = (int) ((acc + 100000000000000L) % 10000000L)) == 0) ? 0 : 1);
            }
        }
        if (acc != 0) {
            // Carry out of the top word: one word more
            q++;
            int[] newres = res;
            if (lhsRounded && ((inPlace && (q <= iW)) || q == iW)) {
                res = lw;
            }
            else if (rhsRounded && q == iC) {
                res = rw;
            }
            else {
                res = new int[q];
            }
            // Moves the words down one slot so the carry becomes the new top word.
            System.arraycopy(newres, 1, res, 2, q - 2);
            ll = digitCount(res[1] = (int) acc);
        }
        // res[0] is at least the top-word count of ll, so leading zeros left by a subtraction
        // still count as digits; format and the division loop recompute it from the top word
        // later.
        if ((q = ll % 7) == 0)
            q = 7;
        if ((res[0] = digitCount(res[1])) < q)
            res[0] = q;
        return res;
    }

    public byte byteValueExact() throws ArithmeticException {
        int i = intValueExact();
        if ((i > 127) || (i < -128))
            throw new ArithmeticException("Conversion overflow: " + this.toString());
        return (byte) i;
    }

    /**
     * An argument that is not a BigDecimal fails the cast with ClassCastException.
     */
    public int compareTo(Object lhs) {
        return compareTo((BigDecimal) lhs, mcPLAIN);
    }

    public int compareTo(BigDecimal rhs) {
        return compareTo(rhs, mcPLAIN);
    }

    /**
     * Orders by sign first; for equal exponents the digit count and then the words decide, and
     * anything else falls back to the sign of this minus rhs under the context. Example: 1.50 and
     * 1.5 have exponents -2 and -1, so the subtraction gives 0 and they compare equal.
     */
    public int compareTo(BigDecimal rhs, MathContext ic) {
        // Rounding mode 8 with lostDigits only checks: it throws if an operand has non-zero digits
        // beyond the precision, and changes nothing otherwise.
        if (ic.lostDigits) {
            round(ic.digits, 8, false, true);
            rhs.round(ic.digits, 8, false, true);
        }
        if (iTkn < rhs.iTkn)
            return -1;
        if (iTkn > rhs.iTkn)
            return 1;
        if (iM10 == rhs.iM10) {
            int ld = getDigits();
            int rd = rhs.getDigits();
            if (ld < rd)
                return -iTkn;
            if (ld > rd)
                return iTkn;
            // Skipped when the operands exceed the precision, since subtract rounds them first and
            // the rounded values can compare differently.
            if (ic.digits == 0 || ld <= ic.digits) {
                int a1[] = aiWrd;
                int a2[] = rhs.aiWrd;
                int i = a1.length;
                for (int ui = 1; ui < i; ui++) {
                    if (a1[ui] < a2[ui])
                        return -iTkn;
                    if (a1[ui] > a2[ui])
                        return iTkn;
                }
                return 0;
            }
        }
        return subtract(rhs, ic).iTkn;
    }

    /**
     * With a context precision the quotient is rounded to it; without one, fixed scale -1 makes
     * the quotient keep this number's scale.
     */
    public BigDecimal divide(BigDecimal rhs) {
        BigDecimal[] res = divideAndRemainder(rhs, mcPLAIN, -1, false, false);
        return res[0];
    }

    public BigDecimal divide(BigDecimal rhs, int roundingMode) {
        BigDecimal[] res = divideAndRemainder(rhs,
                MathContext.plain(roundingMode), -1, false, false);
        return res[0];
    }

    /**
     * The quotient gets exactly scale decimal places, rounded with roundingMode.
     */
    public BigDecimal divide(BigDecimal rhs, int scale, int roundingMode) {
        if (scale < 0)
            throw new ArithmeticException("Negative scale: " + scale);
        BigDecimal[] res = divideAndRemainder(rhs,
                MathContext.plain(roundingMode), scale, false, false);
        return res[0];
    }

    public BigDecimal divide(BigDecimal rhs, MathContext ic) {
        BigDecimal[] res = divideAndRemainder(rhs, ic, -1, false, false);
        return res[0];
    }

    /**
     * Returns the integer quotient, cut at the units digit, followed by the remainder.
     */
    public BigDecimal[] divideAndRemainder(BigDecimal rhs) {
        return divideAndRemainder(rhs, mcPLAIN, 0, true, true);
    }

    public BigDecimal[] divideAndRemainder(BigDecimal rhs, MathContext ic) {
        return divideAndRemainder(rhs, ic, 0, true, true);
    }

    /**
     * Long division in base 10^7: the dividend is padded to 2 × mc + 1 digits, and each quotient
     * word comes from an estimate on the top words, repeated in-place subtraction of ui × divisor
     * through the static add, until the rest is below the divisor. integer stops at the units
     * digit, remainder rebuilds the remainder from what is left, and a non-negative fixedScale
     * fixes the quotient's scale. The result array has two entries only when both flags are set.
     */
    private BigDecimal[] divideAndRemainder(BigDecimal rhs, MathContext ic,
            int fixedScale, boolean integer, boolean remainder) {
        if (rhs.iTkn == 0)
            throw new ArithmeticException("Divide by 0");
        BigDecimal[] lres = new BigDecimal[(integer && remainder) ? 2 : 1];
        // A zero dividend gives zero at once, in the form or scale the request implies, in every
        // slot of the result.
        if (iTkn == 0) {
            if (ic.form != 0)
                lres[0] = ZERO;
            else if (fixedScale == -1)
                lres[0] = this;
            else
                lres[0] = setScale(fixedScale);
            if (lres.length == 2)
                lres[1] = lres[0];
            return lres;
        }
        boolean lhsRounded = false, rhsRounded = false;
        BigDecimal left = this, right = rhs;
        int le = getDigits();
        int re = rhs.getDigits();
        int mc = ic.digits;
        if (mc > 0) {
            if (le > mc) {
                left = new BigDecimal(this);
                lhsRounded = left.round(ic, false);
                le = mc;
            }
            if (re > mc) {
                right = new BigDecimal(rhs);
                rhsRounded = right.round(ic, false);
                re = mc;
            }
        }
        else { // unrounded
            if (fixedScale == -1) {
                fixedScale = scale();
            }
            // Digits the quotient needs: the difference of the adjusted exponents plus one, plus
            // fixedScale places after the point, but never fewer than either operand's length.
            // Example: 10 / 4 at scale 0 gives (2 + 0 + 0) - (1 + 0 - 1) = 2.
            mc = (le + iM10 + fixedScale) - (re + rhs.iM10 - 1);
            if (mc < le)
                mc = le;
            if (mc < re)
                mc = re;
        }
        int dts;
        // dts is how many places the dividend's top digit sits above the divisor's; below zero the
        // integer quotient is 0 and the remainder is the whole dividend.
        if (((dts = (left.iM10 + le) - (right.iM10 + re)) < 0)
                && (integer || remainder)) {
            // Divisor > Dividend
            if (remainder) {
                lres[lres.length - 1] = new BigDecimal(left).format(ic, false,
                        lhsRounded);
            }
            if (integer) {
                lres[0] = ZERO;
            }
            return lres;
        }
        int len = 2 * mc + 1; // Working length of the dividend
        int gid = 0;
        int stop; // Exponent at which to stop producing quotient words
        if (!integer && !remainder) {
            // A fixed scale stops one digit beyond it, keeping a digit for rounding; with no fixed
            // scale only the precision ends the loop, while integer and remainder stop at the
            // units place.
            if (fixedScale >= 0)
                stop = -fixedScale - 1;
            else
                stop = Integer.MIN_VALUE;
        }
        else
            stop = 0;
        // gid, from 0 to 6, shifts the working layout so the stopping exponent falls on a word
        // boundary.
        if (stop < dts && stop != Integer.MIN_VALUE && (gid = (stop - dts) % 7) < 0)
            gid += 7;
        // divdig is a private, zero-padded copy of the dividend that the loop subtracts from in
        // place.
        int[] divdig = grow(left.aiWrd, len - le, false);
        int ld = divdig.length;
        dts += gid;
        // dvd is how many leading words of divdig the divisor lines up with; the divisor is
        // shifted by i digits within its words to match that layout.
        int dvd = (len + gid + 13) / 7;
        int i = (len - re + gid) % 7;
        int[] dvs = (i == 0) ? right.aiWrd : grow(right.aiWrd, i, rhsRounded);
        // Leading divisor estimates, rounded up
        long d2 = dvs[1] * 10000000L
                + ((dvs.length > 2) ? dvs[2] + ((dvs.length > 3) ? 1 : 0) : 0);
        // d2 and d1 are the divisor's top two words and top word, rounded up when lower words
        // follow, so the trial quotient d / d2 or d / d1 does not exceed the true word and the
        // loop can simply subtract again.
        int d1 = dvs[1] + ((dvs.length > 2) ? 1 : 0);
        BigDecimal res = new BigDecimal();
        lres[0] = res;
        res.iTkn = left.iTkn * right.iTkn;
        int[] quo;
        // Sized for mc + 1 digits with spare words; unused words stay zero and are counted out at
        // the end.
        res.aiWrd = quo = new int[(mc + 21) / 7];
        int qi = 1;
        for (;;) {
            int q = 0;
            for (;;) {
                done: {
                    store: {
                        // The remaining dividend is at least as wide as the divisor's window, so
                        // another subtraction may fit.
                        if (ld >= dvd) {
                            long d = divdig[1] * 10000000L + ((ld > 2) ? divdig[2] : 0);
                            int ui;
                            // Same width: when the estimates cannot tell them apart the words are
                            // compared exactly. All equal means one more subtraction leaves zero,
                            // so that count is stored and the loop ends; a smaller dividend ends
                            // this quotient word.
                            if (ld == dvd) {
                                if (d2 >= d) {
                                    // Estimates too close: compare exactly
                                    int k = 1;
                                    int diff = 0;
                                    while (diff == 0) {
                                        if (k >= ld) {
                                            quo[qi++] = q + ((k > 1) ? 1 : 0);
                                            divdig[1] = 0;
                                            break done;
                                        }
                                        diff = divdig[k] - ((k < dvs.length) ? dvs[k] : 0);
                                        if (diff < 0)
                                            break store;
                                        k++;
                                    }
                                }
                                ui = (int) (d / d2);
                            }
                            else {
                                // One word wider: the dividend's top two words over the divisor's
                                // top word estimate the quotient word.
                                ui = (int) (d / d1);
                            }
                            // An estimate of 0 still subtracts once, so each pass makes progress.
                            if (ui == 0)
                                ui = 1;
                            q += ui;
                            boolean extended = false;
                            // When the divisor has more words than the window, both lengths grow
                            // by one for this subtraction so every divisor word takes part, and
                            // shrink again afterwards.
                            if (dvd < dvs.length) {
                                extended = true;
                                ld++;
                                dvd++;
                            }
                            // Subtracts ui × divisor from divdig inside its own array (inPlace,
                            // with lhsRounded true).
                            divdig = add(divdig, ld, true, true, dvs, dvd, false, -ui);
                            int k;
                            // Leading zero words are removed by moving the rest up; ld never drops
                            // below 2, so a zero remainder is a single zero word.
                            for (k = 1; ld != 1 && divdig[k] == 0; k++, ld--) {
                            }
                            if (ld == 1)
                                ld = 2;
                            else if (k != 1) {
                                System.arraycopy(divdig, k, divdig, 1, ld - 1);
                                // The words the move leaves behind are zeros, not their old digits.
                                Arrays.fill(divdig, ld, ld + k - 1, 0);
                            }
                            divdig[0] = digitCount(divdig[1]);
                            if (extended) {
                                ld--;
                                dvd--;
                            }
                            continue;
                        }
                    }
                    // Stores the finished quotient word, skipping leading zero words, and stops
                    // once the quotient array is full or the remainder is zero.
                    if (qi != 1 || q != 0) {
                        quo[qi++] = q;
                        if (qi >= quo.length || divdig[1] == 0)
                            break done;
                    }
                    // Otherwise the next word is brought down: the divisor's window moves one word
                    // lower, so the next quotient word is 10^7 times smaller and dts drops by 7.
                    if (dts > stop) {
                        dvd--;
                        dts -= 7;
                        break;
                    }
                }
                // Nothing was stored, so the quotient is the zero already in quo[1].
                if (qi == 1)
                    qi = 2;
                int qd; // Digits in the quotient
                // qd counts the digits in the stored words only; the unused words after qi are
                // left out.
                quo[0] = qd = digitCount(quo[1]);
                if (qi > 2)
                    qd += (qi - 2) * 7;
                if (!integer && !remainder) {
                    // Example: stored digits ending in 25 with a non-zero remainder become 26, so
                    // a half mode rounds up instead of treating it as a tie; a final 0 becomes 1
                    // for the same reason.
                    int last;
                    // Mark a non-zero remainder for correct rounding
                    if (divdig[1] != 0 && (last = quo[qi - 1]) % 5 == 0)
                        quo[qi - 1] = last + 1;
                }
                else {
                    // The integer part needs qd + dts digits, which must fit within mc.
                    if ((qd + dts) > mc) {
                        throw new ArithmeticException("Integer overflow");
                    }
                    if (remainder) {
                        // A zero quotient leaves the whole dividend as the remainder.
                        if (quo[1] == 0) {
                            lres[lres.length - 1] = new BigDecimal(left).format(ic,
                                    false, lhsRounded);
                        }
                        else if (divdig[1] == 0) {
                            lres[lres.length - 1] = ZERO;
                        }
                        else {
                            BigDecimal rem = integer ? new BigDecimal() : res;
                            rem.iTkn = left.iTkn;
                            // iP is the exponent of divdig's lowest digit, and sh the digits held
                            // in zero words past ld. Trailing zeros are stripped, but the
                            // remainder's exponent never goes above the smaller of the two operand
                            // exponents (limit).
                            int iP = dts + left.iM10 + le - len;
                            int sh = (divdig.length - ld) * 7;
                            int most = getDigits(divdig) - 1;
                            int limit;
                            if ((limit = ((left.iM10 < right.iM10) ? left.iM10 : right.iM10)
                                    - iP + sh) < most) {
                                most = limit;
                                if (most < 0)
                                    most = 0;
                            }
                            int strip;
                            for (strip = sh; --ld > 1 && divdig[ld] == 0 && strip < most; strip += 7) {
                            }
                            int w = divdig[ld];
                            for (; strip < most && w != 0 && w % 10 == 0; strip++, w /= 10) {
                            }
                            if (strip > most)
                                strip = most;
                            // A negative grow drops the stripped digits; rem reuses res when only
                            // the remainder is wanted.
                            rem.aiWrd = (strip == 0) ? divdig : grow(divdig, -strip);
                            rem.iM10 = iP + strip - sh;
                            lres[lres.length - 1] = rem.format(ic, false, true);
                        }
                        // A remainder-only request returns here, with the remainder in lres[0].
                        if (!integer)
                            return lres;
                    }
                }
                // Fixed scale: sets the exponent of the quotient's last digit, rounds so the last
                // kept digit sits at exponent -fixedScale, then pads one zero when the exponent is
                // still not -fixedScale.
                if (fixedScale >= 0) {
                    res.iM10 = dts - (mc + 1 - qd);
                    int extra = getDigits(quo) - (mc + 1);
                    res.round(res.iM10 + mc + 1 + fixedScale, ic.roundingMode, true,
                            false);
                    res.iM10 -= extra;
                    if (res.iM10 != -fixedScale) {
                        res.aiWrd = grow(res.aiWrd, 1);
                        res.iM10--;
                    }
                }
                else {
                    // An exact quotient sheds the trailing zeros of its last word, which raise the
                    // exponent instead.
                    if (divdig[1] == 0) {
                        int zeros = 0;
                        for (int w = quo[qi - 1]; w != 0 && w % 10 == 0; w /= 10) {
                            zeros++;
                        }
                        qd -= zeros;
                        dts += zeros;
                    }
                    res.iM10 = dts;
                    // Exactly one digit beyond the precision was produced, so the quotient is
                    // rounded to ic.digits; otherwise it is trimmed to its qd digits.
                    if (qd == mc + 1) {
                        res.iM10 += qd - getDigits(quo);
                        res.round(ic.digits, ic.roundingMode, true, false);
                    }
                    else {
                        if (quo[1] == 0) {
                            lres[0] = ZERO;
                            return lres;
                        }
                        res.aiWrd = grow(quo, qd - getDigits(quo));
                    }
                }
                // format also strips trailing zeros when the context's form is not plain.
                lres[0] = res.format(ic, true, true);
                return lres;
            }
        }
    }

    public BigDecimal divideInteger(BigDecimal rhs) {
        BigDecimal lres[] = divideAndRemainder(rhs, mcPLAIN, 0, true, false);
        return lres[0];
    }

    public BigDecimal divideInteger(BigDecimal rhs, MathContext ic) {
        BigDecimal lres[] = divideAndRemainder(rhs, ic, 0, true, false);
        return lres[0];
    }

    /**
     * Goes through the decimal text and Double.valueOf, so the result is the double nearest to
     * that text.
     */
    public double doubleValue() {
        return Double.valueOf(toString()).doubleValue();
    }

    /**
     * Equal when both would print the same sign, digits and exponent: 2.0 and 2.00 differ, while 1
     * with exponent 3 and 1000 with exponent 0, both plain, match since both show four digits.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true; // Same object
        if (!(obj instanceof BigDecimal))
            return false;
        BigDecimal dec = (BigDecimal) obj;
        if (iTkn != dec.iTkn)
            return false; // Different signs never match
        int ulen = 0, urht = 0;
        int ld = getDigits(), rd = dec.getDigits();
        // A different position of the top digit can never print the same.
        if ((ld + iM10) != (rd + dec.iM10))
            return false;

        // Neither is scientific: work out for each the shown exponent (lexp), the digits before
        // the point (lpos) and the zeros printed after the stored digits (ulen, urht), then
        // require the same layout.
        if (iNot != 1 && dec.iNot != 1) {
            int lexp, lpos;
            if (iNot == 0) {
                lexp = 0;
                lpos = ld + iM10;
                if (iM10 > 0)
                    ulen = iM10;
            }
            else {
                // Engineering: lpos is mod3 of the adjusted exponent plus one, and zeros are
                // printed when the coefficient has fewer digits than that.
                int e = iM10 + ld - 1;
                lpos = mod3(e);
                lexp = e - lpos;
                if (ld <= ++lpos)
                    ulen = lpos - ld;
            }
            if (dec.iNot == 0) {
                if (lexp != 0)
                    return false;
                if (lpos != rd + dec.iM10)
                    return false;
                if (dec.iM10 > 0)
                    urht = dec.iM10;
            }
            else {
                int e = dec.iM10 + rd - 1;
                int m = mod3(e);
                if (lexp != e - m)
                    return false;
                if (lpos != ++m)
                    return false;
                if (rd <= m)
                    urht = m - rd;
            }
            if (ld + ulen != rd + urht)
                return false;
        }
        else {
            // At least one is scientific: exponents must match; a scientific and an engineering
            // number match only when the adjusted exponent is a multiple of three, and a plain one
            // matches a scientific one only when that one's adjusted exponent is 0.
            if (iM10 != dec.iM10)
                return false;
            if (iNot != dec.iNot) {
                if ((iNot == 2) || (dec.iNot == 2)) {
                    if ((iM10 + ld - 1) % 3 != 0)
                        return false;
                }
                else if (iNot == 0) {
                    if (dec.iM10 + rd != 1)
                        return false;
                }
                else if (iM10 + ld != 1)
                    return false;
            }
        }
        /* Both are identical in precision now */
        int t1[] = (ulen == 0) ? aiWrd : grow(aiWrd, ulen, false);
        int t2[] = (urht == 0) ? dec.aiWrd : grow(dec.aiWrd, urht,
                false);
        int i = t1.length;
        while (--i > 0) {
            if (t1[i] != t2[i])
                return false;
        }
        return true;
    }

    public float floatValue() {
        return Float.valueOf(toString()).floatValue();
    }

    /**
     * Normalizes this result in place and returns it: drops leading zero words, rounds to
     * ic.digits, turns zero into the canonical zero, strips trailing zeros when istrip is set and
     * the form is not plain, then sets iNot and checks the exponent range. rounded says whether
     * aiWrd is private to this instance; each step that replaces the array marks it so.
     */
    private BigDecimal format(MathContext ic, boolean istrip, boolean rounded) {
        int i, ld = aiWrd.length;
        // Drop leading zero words
        for (i = 1; i < ld; i++) {
            if (aiWrd[i] == 0)
                continue;
            if (i > 1) {
                int[] res = new int[ld - i + 1];
                System.arraycopy(aiWrd, i, res, 1, ld - i);
                aiWrd = res;
                rounded = true;
            }
            aiWrd[0] = digitCount(aiWrd[1]);
            break;
        }
        // Rounded once leading zeros are gone, so that they do not count as digits
        if (ic.digits > 0) {
            rounded = round(ic.digits, ic.roundingMode, rounded, false);
        }
        // Zero uses the shared zero array with sign 0 and plain form; its exponent survives only
        // when negative under a plain context, so 0.00 keeps its scale.
        if (aiWrd[1] == 0) { // No non-zero digits
            aiWrd = ZERO.aiWrd;
            iTkn = 0;
            iNot = 0;
            if ((ic.form != 0) || (iM10 > 0))
                iM10 = 0;
            else if (iM10 < -999999999) {
                throw new ArithmeticException("Exponent Overflow: " + iM10);
            }
            return this;
        }
        // Trailing zeros go: whole zero words count 7 each, then the zeros at the end of the
        // lowest non-zero word, always leaving at least one digit in the top word.
        if (istrip && (ic.form != 0)) {
            int ui = 0; // Digits stripped
            i = aiWrd.length;
            int iLas;
            while (--i > 0) {
                iLas = aiWrd[i];
                if (iLas == 0) {
                    ui += 7; // All zeros
                    continue;
                }
                ld = i != 1 ? 7 : aiWrd[0] - 1;
                for (; ld-- > 0;) { // Check for trailing zero
                    if ((iLas % 10) != 0)
                        break;
                    ui++;
                    iLas /= 10;
                }
                break;
            }
            if (ui != 0) {
                aiWrd = grow(aiWrd, -ui, rounded);
                iM10 += ui;
            }
        }
        // Exponent form is used when the adjusted exponent reaches the precision or falls below
        // -6; with 9 digits, 1.23456789E+9 stays in exponent form while 0.000001, adjusted
        // exponent -6, prints plain.
        int ae = iM10 + getDigits() - 1; // Adjusted exponent
        if (((ic.digits > 0) && (ae >= ic.digits)) || (ae < -6))
            iNot = ic.form;
        else
            iNot = 0;
        if ((ae < -999999999) || (ae > 999999999)) {
            // Engineering text shows a lower exponent, a multiple of three, so a slightly too
            // large adjusted exponent can still fit. Example: 1000000001 shows as 999999999.
            if (iNot == 2) {
                ae -= mod3(ae);
                if ((ae >= -999999999) && (ae <= 999999999))
                    return this;
            }
            throw new ArithmeticException("Exponent Overflow: " + ae);
        }
        return this;
    }

    /**
     * exdigits -1 keeps plain notation, explaces -1 leaves any exponent unpadded, and rounding is
     * half up.
     */
    public String format(int before, int after) {
        return format(before, after, -1, -1, 1, ROUND_HALF_UP);
    }

    /**
     * Lays the number out as text: after fixes the digits after the point by rounding with exround
     * or by padding, before pads the part before the point with spaces, and explaces pads the
     * exponent digits with zeros. -1 leaves a field alone; a bad argument throws
     * IllegalArgumentException giving its position, 1 to 6.
     */
    public String format(int before, int after, int explaces,
            int exdigits, int exform, int exround) {
        int lod; // Number of the bad argument
        int bad; // Its value
        search: {
            if (exdigits < -1) {
                lod = 4;
                bad = exdigits;
                break search;
            }
            if (exform == -1)
                exform = 1;
            else if ((exform != 1) && (exform != 2)) {
                lod = 5;
                bad = exform;
                break search;
            }
            if (exround == -1)
                exround = ROUND_HALF_UP;
            else if ((exround < ROUND_UP) || (exround > ROUND_UNNECESSARY)) {
                lod = 6;
                bad = exround;
                break search;
            }

            BigDecimal res = new BigDecimal(this);
            boolean lhsRounded = false;
            int p = this.iM10 + res.getDigits();

            // Exponent form applies only to non-zero values whose top-digit position p is above
            // exdigits or below -5, that is, an adjusted exponent below -6.
            res.iNot = ((iTkn != 0) && (exdigits >= 0) && (p > exdigits || p < -5)) ? exform : 0;

            int ipos;
            if (after >= 0) {
                // Repeats because rounding can carry into a new digit and move the point: 9.96
                // rounded to one place in scientific form becomes 1.0E+1, which needs a second
                // pass.
                do {
                    // p is how many digits follow the point in the chosen form: the whole scale
                    // when plain, all but one digit when scientific, all but mod3 + 1 when
                    // engineering.
                    if (res.iNot == 2) {
                        p = res.getDigits() - mod3(res.iM10 + res.getDigits() - 1) - 1;
                        if (p < 0)
                            p = 0;
                    }
                    else
                        p = res.iNot == 0 ? -res.iM10 : res.getDigits() - 1;

                    // ia is how many digits must go; zero or less means -ia zeros are appended
                    // instead.
                    int ia = p - after;
                    if (ia <= 0) {
                        res.aiWrd = grow(res.aiWrd, -ia, lhsRounded);
                        res.iM10 += ia;
                        if (res.iM10 < -999999999) {
                            throw new ArithmeticException("Exponent Overflow: " + res.iM10);
                        }
                        break; // Done
                    }
                    // Every digit would be dropped, so the value becomes zero.
                    if (ia > res.getDigits()) {
                        res.aiWrd = ZERO.aiWrd;
                        res.iTkn = 0;
                        res.iM10 = 0;
                    }
                    else {
                        p = res.getDigits() - ia;
                        int oldExp = res.iM10;
                        lhsRounded = res.round(p, exround, lhsRounded, false);
                        // Done once rounding moved the exponent by exactly ia, that is, no carry
                        // changed the layout.
                        if (ia == res.iM10 - oldExp)
                            break;
                    }
                } while (true);
            }
            else if (after != -1) {
                lod = 2;
                bad = after;
                break search;
            }

            char[] c = res.toCharArray();
            StringBuffer place = new StringBuffer(c.length);
            place.append(c);
            // Counts the characters before the point or 'E', sign included, and pads on the left
            // with spaces; a wider integer part is an error.
            if (before > 0) {
                p = 0;
                ipos = place.length();
                while (p < ipos) {
                    char t = place.charAt(p);
                    if (t == '.' || t == 'E')
                        break;
                    p++;
                }
                if (p < before) {
                    ipos = before - p;
                    if (ipos < 5) {
                        p = 0;
                        while (ipos-- > 0)
                            place.insert(p++, ' ');
                    }
                    else {
                        char[] cc = new char[ipos];
                        while (ipos-- > 0)
                            cc[ipos] = ' ';
                        place.insert(0, cc);
                    }
                }
                else if (p > before) {
                    lod = 1;
                    bad = before;
                    break search;
                }
            }
            else if (before != -1) {
                lod = 1;
                bad = before;
                break search;
            }

            // Without an 'E', explaces + 2 spaces take the place of the 'E', its sign and the
            // digits so columns line up; otherwise the digits after 'E' and its sign get leading
            // zeros up to explaces, and more digits than that is an error.
            if (explaces > 0) {
                p = place.length();
                while (p-- > 0) {
                    if (place.charAt(p) == 'E')
                        break;
                }
                if (p < 0) {
                    ipos = explaces + 2;
                    while (ipos-- > 0)
                        place.append(' ');
                    return place.toString();
                }
                p += 2;
                ipos = place.length() - p;
                if (ipos < explaces) {
                    ipos = explaces - ipos;
                    if (ipos < 5) {
                        while (ipos-- > 0)
                            place.insert(p++, '0');
                    }
                    else {
                        char[] cc = new char[ipos];
                        while (ipos-- > 0)
                            cc[ipos] = '0';
                        place.insert(p, cc);
                    }
                    return place.toString();
                }
                if (ipos <= explaces)
                    return place.toString();
                lod = 3;
                bad = explaces;
            }
            else {
                if (explaces == -1)
                    return place.toString();
                lod = 3;
                bad = explaces;
            }
        }
        throw new IllegalArgumentException("Bad argument " + lod + " to format: " + bad);
    }

    public int getDigits() {
        return getDigits(aiWrd);
    }

    /**
     * Example: {3, 123, 4567890} holds 3 + 7 = 10 digits.
     */
    static int getDigits(int[] words) {
        return words[0] + 7 * (words.length - 2);
    }

    /**
     * Adjusted exponent, the power of ten of the top digit; 123.45 gives 2.
     */
    public int getExponent() {
        return (getDigits() - 1) + iM10;
    }

    // Shifts the digits left by n (appending zeros) or right by -n (dropping digits)
    private static int[] grow(int[] a, int n) {
        // A negative n truncates, with no rounding. The new length is (digits + n + 13) / 7 with
        // the header; when it equals a's length the digits move inside a itself. Example: {2, 12,
        // 3456789} grown by 2 keeps three slots, d[1] = 12 × 100 + 34 = 1234 and d[2] = 56789 ×
        // 100, giving {4, 1234, 5678900}.
        if (n == 0)
            return a;
        int dl = getDigits(a);
        int dl2 = dl + n;
        int len = (dl2 + 13) / 7;
        int d[] = (len == a.length) ? a : new int[len];
        int l3 = (len > a.length) ? a.length : len;
        // A multiple of seven only adds zero words at the end or drops end words.
        if ((n % 7) == 0) {
            System.arraycopy(a, 0, d, 0, l3);
        }
        else {
            // topint and buttom are the empty places in the old and the new top word; their
            // difference is how far every digit moves across word boundaries.
            int topint = 7 - a[0];
            int buttom = 7 - (dl2 % 7);
            if (buttom == 7)
                buttom = 0;
            int shift = topint - buttom;
            if (shift > 0) { // Move digits towards the top word
                int mul = M10[shift];
                int dst = M10[7 - shift];
                boolean last = l3 >= a.length;
                if (last)
                    l3--;
                // The top word has room for the shift, so its carry is 0; each word keeps its low
                // 7 - shift digits times 10^shift plus the top shift digits of the next word.
                int carry = a[1] / dst;
                int j = 1;
                while (j < l3) {
                    int k = j;
                    j++;
                    int next = a[j] / dst;
                    d[k] = (a[k] - carry * dst) * mul + next;
                    carry = next;
                }
                if (last)
                    d[l3] = (a[l3] - carry * dst) * mul;
            }
            else { // Move digits towards the bottom word
                // Example: {3, 123, 4567890} grown by -2 gives shift -2, d[2] = 45678 + 23 × 10^5
                // = 2345678 and d[1] = 1, so {1, 1, 2345678}, dropping the digits 90.
                int div = M10[-shift];
                int mul = M10[7 + shift];
                int carry;
                if (d.length > l3) {
                    int k = l3;
                    l3--;
                    carry = a[l3] / div;
                    d[k] = (a[l3] - carry * div) * mul;
                }
                else {
                    l3--;
                    carry = a[l3] / div;
                }
                while (l3 > 1) {
                    int k = l3;
                    l3--;
                    int next = a[l3] / div;
                    d[k] = carry + (a[l3] - next * div) * mul;
                    carry = next;
                }
                d[1] = carry;
            }
            if ((d[0] = dl2 % 7) == 0)
                d[0] = 7;
        }
        return d;
    }

    // Copies a first when it is shared and would be changed in place
    private static int[] grow(int[] a, int n, boolean owned) {
        // The condition holds exactly in the cases where grow keeps the array length and would
        // therefore write into a.
        if (!owned && ((n >= 0 && n <= 7 - a[0]) || (n < 0 && -n <= a[0]))) {
            int[] c = new int[a.length];
            System.arraycopy(a, 0, c, 0, a.length);
            return grow(c, n);
        }
        return grow(a, n);
    }

    /**
     * Plain numbers with a positive exponent are first padded with the zeros they stand for,
     * exponent forms seed the hash with the shown exponent, and the words are then mixed from the
     * lowest up with factor 37 before the sign is applied.
     */
    public int hashCode() {
        int h = 0;
        if (iTkn != 0) {
            int dig[] = aiWrd;
            if (iNot == 0) {
                if (iM10 > 0)
                    dig = grow(dig, iM10, false);
            }
            else {
                int digits = getDigits();
                int p = iM10 + digits - 1;
                if (iNot == 2) {
                    int c = mod3(p);
                    p = p - c;
                    c++;
                    if (digits < c)
                        dig = grow(dig, c - digits, false);
                }
                h = p; // Exponent is hash seed
            }
            for (int l = dig.length; --l > 0;)
                h = 37 * h + dig[l];
            return h * iTkn;
        }
        return h;
    }

    // True if any digit after the first i digits is non-zero
    private static boolean hasTail(int a[], int i) {
        // ien is the word holding the first digit past position i. Example: {2, 12, 3456789} with
        // i = 4 leaves five digits, so the test is 3456789 % 10^5 = 56789, non-zero, true.
        if (i <= 0)
            i = 0;
        int ien = a.length - 1 - ((getDigits(a) - i) / 7);
        int qm;
        if ((qm = (getDigits(a) - i) % 7) != 0) {
            if ((a[ien++] % M10[qm]) != 0)
                return true;
        }
        else
            ien++;
        for (int l = a.length; ien < l;) {
            if (a[ien++] != 0)
                return true;
        }
        return false;
    }

    public int intValue() {
        return intValue(0);
    }

    // test: 0 truncates, -1 throws when not exact, 1 returns 0 when not exact
    private int intValue(int test) {
        // test chooses the behaviour: 0 truncates, 1 reports fit as a non-zero result and 0
        // otherwise, -1 throws on any loss.
        if (iTkn == 0)
            return 0;
        int digits = getDigits();
        int ti;
        int words[];
        // With a negative exponent ti is the count of integer digits; grow drops the fraction
        // before the words are read.
        if (iM10 < 0) {
            ti = digits + iM10;
            if ((test != 0) && hasTail(aiWrd, ti)) {
                if (test > 0)
                    return 0;
                throw new ArithmeticException("Decimal part non-zero: " + toString());
            }
            if (ti <= 0)
                return 0;
            words = grow(aiWrd, iM10, false);
        }
        else {
            words = aiWrd;
            ti = digits + iM10;
        }
        gate: {
            // At most 10 integer digits can fit an int; with test 0 any length is read, and the
            // result wraps as int arithmetic does.
            if (test == 0 || ti <= 10) {
                // Accumulate negatively so that Integer.MIN_VALUE fits
                int acc = 0;
                search: {
                    switch (words.length) {
                        // One word always fits; when no scaling is left, the check mode returns 1
                        // as a non-zero mark of fitting.
                        case 2:
                            if (test > 0 && iM10 <= 0) {
                                return 1;
                            }
                            acc = -words[1];
                            break search;
                        case 3:
                            // 214 and 7483648 are the words of 2147483648: anything larger cannot
                            // fit, and exactly that fits only when negative.
                            if (words[1] >= 214 && (words[1] != 214 || words[2] > 7483648))
                                break;
                            if (test > 0 && iM10 <= 0
                                    && (iTkn < 0 || words[1] != 214 || words[2] != 7483648)) {
                                return 1;
                            }
                            acc = words[1] * -10000000 - words[2];
                            break search;
                        default:
                            break;
                    }
                    if (test != 0)
                        break gate; // Can't fit
                    int len = words.length;
                    for (int i = 1; i < len; i++) {
                        acc = acc * 10000000 - words[i];
                    }
                }
                // A positive exponent multiplies in its trailing zeros, with an overflow check on
                // the last factor when testing.
                if (acc != 0) {
                    int e;
                    for (e = iM10; e > 7; e -= 7) {
                        acc *= M10[7];
                    }
                    if (e > 0) {
                        int factor = M10[e];
                        if (test != 0 && acc < Integer.MIN_VALUE / factor)
                            break gate; // Can't fit
                        acc *= factor;
                    }
                }
                // acc holds minus the magnitude, so Integer.MIN_VALUE may be returned only for a
                // negative value.
                if (test == 0 || iTkn <= 0 || acc != Integer.MIN_VALUE) {
                    if (iTkn < 0)
                        return acc;
                    return -acc;
                }
            }
        }
        if (test > 0)
            return 0;
        throw new ArithmeticException("Conversion overflow: " + toString());
    }

    public int intValueExact() throws ArithmeticException {
        return intValue(-1);
    }

    public boolean isByteValue() {
        if (iTkn == 0)
            return true;
        if (!isIntValue())
            return false;
        int i = intValue();
        return !(i > 127 || i < -128);
    }

    public boolean isIntValue() {
        if (iTkn == 0)
            return true;
        // intValue(1) gives 0 when the value is not an exact int; a fitting non-zero value always
        // gives a non-zero result.
        return intValue(1) != 0;
    }

    public boolean isLongValue() {
        if (iTkn == 0)
            return true;
        return longValue(1) != 0;
    }

    public boolean isShortValue() {
        if (iTkn == 0)
            return true;
        if (!isIntValue())
            return false;
        int i = intValue();
        return !(i > 32767 || i < -32768);
    }

    public long longValue() {
        return longValue(0);
    }

    // test: 0 truncates, -1 throws when not exact, 1 returns 0 when not exact
    private long longValue(int test) {
        // Same scheme as intValue with up to 19 integer digits; 92233, 7203685 and 4775808 are the
        // words of 9223372036854775808, which fits only when negative.
        if (iTkn == 0)
            return 0L;
        int digits = getDigits();
        gate: {
            int ti;
            int i[];
            if (iM10 < 0) {
                ti = digits + iM10;
                if ((test != 0) && hasTail(aiWrd, ti)) {
                    if (test > 0)
                        break gate;
                    throw new ArithmeticException("Decimal part non-zero: " + toString());
                }
                if (ti <= 0)
                    return 0L;
                i = grow(aiWrd, iM10, false);
            }
            else {
                i = aiWrd;
                ti = digits + iM10;
            }
            if (test == 0 || ti <= 19) {
                // Accumulate negatively so that Long.MIN_VALUE fits
                long acc = 0L;
                search: {
                    switch (i.length) {
                        case 2:
                            if (test > 0 && iM10 <= 0) {
                                return 1L;
                            }
                            acc = -i[1];
                            break search;
                        case 3:
                            if (test > 0 && iM10 <= 0) {
                                return 1L;
                            }
                            acc = i[1] * -10000000L - i[2];
                            break search;
                        case 4:
                            if (i[1] >= 92233 && (i[1] != 92233
                                    || i[2] >= 7203685 && (i[2] != 7203685 || i[3] > 4775808)))
                                break;
                            if (test > 0 && iM10 <= 0
                                    && (iTkn < 0 || i[1] != 92233 || i[2] != 7203685 || i[3] != 4775808)) {
                                return 1L;
                            }
                            acc = (i[1] * 10000000L + i[2]) * -10000000L - i[3];
                            break search;
                        default:
                            break;
                    }
                    if (test != 0)
                        break gate; // Can't fit
                    int len = i.length;
                    for (int l = 1; l < len; l++) {
                        acc = acc * 10000000L - i[l];
                    }
                }
                if (acc != 0L) {
                    // Each factor, at most 10^7, is checked against overflow before it is applied
                    // when testing.
                    for (int e = iM10; e > 0; e -= 7) {
                        int factor = M10[(e > 7) ? 7 : e];
                        if (test != 0 && acc < Long.MIN_VALUE / factor)
                            break gate; // Can't fit
                        acc *= factor;
                    }
                }
                if (test == 0 || iTkn <= 0 || acc != Long.MIN_VALUE) {
                    return iTkn > 0 ? -acc : acc;
                }
            }
        }
        if (test > 0)
            return 0L;
        throw new ArithmeticException("Conversion overflow: " + toString());
    }

    public long longValueExact() throws ArithmeticException {
        return longValue(-1);
    }

    public BigDecimal max(BigDecimal rhs) {
        return max(rhs, mcPLAIN);
    }

    public BigDecimal max(BigDecimal rhs, MathContext ic) {
        // Equal values return this; the chosen one is rounded through plus.
        return (compareTo(rhs, ic) >= 0 ? this : rhs).plus(ic);
    }

    public BigDecimal min(BigDecimal rhs) {
        return min(rhs, mcPLAIN);
    }

    public BigDecimal min(BigDecimal rhs, MathContext ic) {
        return (compareTo(rhs, ic) <= 0 ? this : rhs).plus(ic);
    }

    /**
     * Remainder in 0 to 2 even for negative i; -4 gives 2.
     */
    static int mod3(int i) {
        if ((i = i % 3) < 0)
            return i + 3;
        return i;
    }

    /**
     * Moves the point by changing only the exponent, then normalizes through format.
     */
    public BigDecimal movePointLeft(int n) {
        BigDecimal res = new BigDecimal(this);
        res.iM10 -= n;
        return res.format(mcPLAIN, false, false);
    }

    public BigDecimal movePointRight(int n) {
        BigDecimal res = new BigDecimal(this);
        res.iM10 += n;
        return res.format(mcPLAIN, false, false);
    }

    public BigDecimal multiply(BigDecimal rhs) {
        return multiply(rhs, mcPLAIN);
    }

    /**
     * Schoolbook multiplication of the word arrays, seven digits per step. Without a precision,
     * when exactly one exponent is negative the positive one is written out as trailing zeros, so
     * the result's scale is the sum of the scales. Example: 12E1 × 0.5 gives 60 at exponent -1,
     * padded to 600, that is 60.0.
     */
    public BigDecimal multiply(BigDecimal rhs, MathContext ic) {
        int acc = 0; // Scale adjustment
        // Squaring uses one rounded copy for both sides.
        boolean ml = this == rhs;
        BigDecimal l = this, r = rhs, res;
        int digits = ic.digits;
        if (digits > 0) {
            if (l.getDigits() > digits) {
                l = new BigDecimal(this);
                l.round(ic, false);
            }
            if (ml) {
                r = l;
            }
            else if (r.getDigits() > digits) {
                r = new BigDecimal(r);
                r.round(ic, false);
            }
        }
        else if ((l.iM10 < 0) != (r.iM10 < 0)) {
            acc = (l.iM10 < 0) ? r.iM10 : l.iM10;
        }

        int[] shorter; // Shorter operand
        int[] longer; // Longer operand
        if (l.aiWrd.length < r.aiWrd.length) {
            shorter = l.aiWrd;
            longer = r.aiWrd;
        }
        else {
            shorter = r.aiWrd;
            longer = l.aiWrd;
        }
        // The product has at most as many words as both operands together, sharing one header
        // slot.
        int[] result = new int[longer.length + shorter.length - 1];
        for (int i = shorter.length; --i > 0;) {
            long carry = 0;
            long lhv = shorter[i];
            if (lhv == 0)
                continue; // 0 multiplier => quick next
            int k = longer.length;
            int ja = i + k;
            while (--k > 0) {
                ja--;
                // longer[k] × lhv is below 10^14, so the sum fits a long.
                long sum = carry + (result[ja] + longer[k] * lhv);
                if (sum < 10000000L) {
                    result[ja] = (int) sum;
                    carry = 0;
                }
                else {
                    result[ja] = (int) (sum % 10000000L);
                    carry = sum / 10000000L;
                }
            }
            result[i] = (int) carry;
        }
        res = new BigDecimal();
        res.iTkn = l.iTkn * r.iTkn;
        res.iM10 = l.iM10 + r.iM10 - acc;
        // A zero top word is removed by moving the words up; that multiplies the coefficient by
        // 10^7, which acc -= 7 undoes through the grow below.
        if (result[1] == 0) {
            System.arraycopy(result, 2, result, 1, result.length - 2);
            result[result.length - 1] = 0;
            acc -= 7;
        }
        result[0] = digitCount(result[1]);
        if (acc != 0)
            res.aiWrd = grow(result, acc, true);
        else
            res.aiWrd = result;
        return res.format(ic, false, true);
    }

    public BigDecimal negate() {
        return negate(mcPLAIN);
    }

    public BigDecimal negate(MathContext mc) {
        BigDecimal res = new BigDecimal(this);
        // Rounds only when the context has a precision; the flag records whether res now owns its
        // words.
        boolean lhsRounded = mc.digits == 0 ? false : res.round(mc, false);
        res.iTkn = -res.iTkn;
        
        return res.format(mc, false, lhsRounded);
    }

    /**
     * Formats a copy with stripping on; format strips trailing zeros only for a context whose form
     * is not 0.
     */
    public BigDecimal normalize() {
        return new BigDecimal(this).format(new MathContext(0, 1), true, false);
    }

    public BigDecimal plus() {
        return plus(mcPLAIN);
    }

    public BigDecimal plus(MathContext ic) {
        BigDecimal res;
        boolean lhsRounded = false;
        // Returns this unchanged when no rounding is due and both the number and the context are
        // plain; otherwise it works on a copy.
        if ((ic.digits == 0) || (getDigits() <= ic.digits)) {
            if (iNot == 0 && ic.form == 0)
                return this; // Already in plain form
            res = new BigDecimal(this);
        }
        else {
            res = new BigDecimal(this);
            lhsRounded = res.round(ic, false);
        }
        return res.format(ic, false, lhsRounded);
    }

    public BigDecimal pow(int rhs) {
        return pow(rhs, mcPLAIN);
    }

    /**
     * Binary exponentiation under a working context of rd + mc + 1 digits, so intermediate
     * rounding leaves a margin; a negative power takes the reciprocal at the end, and the final
     * format rounds to ic. Without a precision the power must be non-negative.
     */
    public BigDecimal pow(int rhs, MathContext ic) {
        MathContext work;
        BigDecimal lhs = this;
        int mc = ic.digits;
        if (mc > 0) {
            int rd = digitCount(rhs); // Digits in the power
            if (rd > mc)
                throw new ArithmeticException("Too many digits: " + rhs);
            if (getDigits() > mc) {
                lhs = new BigDecimal(this);
                lhs.round(ic, false);
            }
            // Work with extra digits
            work = new MathContext(rd + (mc + 1), ic.form, false,
                    ic.roundingMode);
        }
        else {
            if (rhs < 0)
                throw new ArithmeticException("Negative power: " + rhs);
            work = ic.lostDigits ? new MathContext(0, ic.form, false,
                    ic.roundingMode) : ic;
        }
        if ((rhs < -999999999) || (rhs > 999999999))
            throw new ArithmeticException("Conversion overflow: " + rhs);
        
        BigDecimal res = ONE; // Accumulator
        // A zero power returns ONE without formatting.
        if (rhs == 0)
            return res; // x**0==1
        boolean rp = rhs < 0;
        if (rp)
            rhs = -rhs;
        int he;

        /* Shift-and-multiply, with a marker bit below the power's bits */
        he = (rhs << 1) + 1;
        // The power's bits with a marker 1 below them are shifted up until the top bit is set;
        // each pass multiplies when the top bit is 1, shifts, and squares unless only the marker
        // is left. Example: 5 = 101b gives x, x^2, x^4 and then x^5.
        while (he > 0) {
            he <<= 1;
        }
        for (;;) {
            if (he < 0) {
                res = res.multiply(lhs, work);
            }
            he <<= 1;
            if (he == Integer.MIN_VALUE)
                break;
            res = res.multiply(res, work);
        } 
        if (rp)
            res = ONE.divideAndRemainder(res, work, -1, false, false)[0];
        return res.format(ic, true, true); // Round and fixup
    }

    public BigDecimal pow(BigDecimal rhs) {
        return pow(rhs, mcPLAIN);
    }

    public BigDecimal pow(BigDecimal rhs, MathContext ic) {
        // intValue(-1) rejects a fractional or oversized power with ArithmeticException.
        int i = rhs.intValue(-1); // Bound and integerize
        try {
            return pow(i, ic);
        } catch (ArithmeticException ae) {
            int mc = ic.digits;
            if (mc > 0) {
                if (rhs.getDigits() > mc)
                    throw new ArithmeticException("Too many digits: " + rhs);
            }
            else if (i < 0)
                throw new ArithmeticException("Negative power: " + rhs);
            if ((i < -999999999) || (i > 999999999))
                throw new ArithmeticException("Conversion overflow: " + rhs);
            throw ae;
        }
    }

    /**
     * Asks for the remainder alone, so lres has one slot, which holds it.
     */
    public BigDecimal remainder(BigDecimal rhs) {
        BigDecimal lres[] = divideAndRemainder(rhs, mcPLAIN, -1, false, true);
        return lres[0];
    }

    public BigDecimal remainder(BigDecimal rhs, MathContext ic) {
        BigDecimal lres[] = divideAndRemainder(rhs, ic, -1, false, true);
        return lres[0];
    }

    public BigDecimal round(MathContext ic) {
        return plus(ic);
    }

    private boolean round(MathContext ic, boolean lhsRounded) {
        return round(ic.digits, ic.roundingMode, lhsRounded, ic.lostDigits);
    }

    // Rounds to mc digits; returns whether aiWrd is now a private array
    private boolean round(int mc, int mode, boolean lhsRounded, boolean lostDigits) {
        // Drops getDigits() - mc low digits and applies the mode's increment. The first dropped
        // digit, bumped when non-zero digits follow, decides the half modes; the other modes only
        // need to know whether anything non-zero was dropped.
        int drop; // Digits to drop
        if ((drop = getDigits() - mc) <= 0)
            return lhsRounded;
        // Mode 8 has no constant and is used only for checking.
        boolean half = mode == ROUND_HALF_UP || mode == ROUND_HALF_DOWN || mode == ROUND_HALF_EVEN;
        int first; // First dropped digit, or 1 when only the tail counts
        if (half) {
            if (mc >= 0) {
                // This is the digit drop - 1 places from the bottom, the first one dropped.
                int ix = aiWrd.length - 1 - ((drop - 1) / 7);
                first = aiWrd[ix] / M10[(drop - 1) % 7] % 10;
            }
            else {
                first = 0;
            }
            // Worked: 12.3456 to 4 digits drops 56. first is 5, and the 6 after it makes it 6, so
            // every half mode rounds up to 12.35. A bare 5 with nothing after it stays 5, the tie
            // case.
            if (((first == 0) || (first == 5)) && (hasTail(aiWrd, mc + 1))) {
                first++; // Non-zero digits follow
            }
        }
        else {
            // Non-half modes only ask whether any dropped digit is non-zero.
            first = hasTail(aiWrd, mc) ? 1 : 0;
        }
        // With lostDigits, any dropped non-zero digit is an error; mode 8 then returns without
        // changing the value.
        if (lostDigits) {
            if (first != 0)
                throw new ArithmeticException("Too many digits: " + toString());
            if (mode == 8) {
                return lhsRounded; // Check only
            }
        }
        // increment carries the sign, so CEILING keeps it only for positive values and FLOOR only
        // for negative ones.
        int increment = iTkn; // Increment to apply, 0 for none
        if (first == 0)
            increment = 0;
        else if (half) {
            if ((first < 5) || ((first == 5) && (mode == ROUND_HALF_DOWN)))
                increment = 0;
        }
        else if (mode == ROUND_DOWN) {
            increment = 0;
        }
        else if (mode == ROUND_CEILING) {
            if (increment < 0)
                increment = 0;
        }
        else if (mode == ROUND_FLOOR) {
            if (increment > 0)
                increment = 0;
        }
        else if (mode == ROUND_UNNECESSARY) {
            throw new ArithmeticException("Rounding necessary");
        }
        // Truncates to mc digits, which leaves this instance with its own array; for mc of 0 or
        // less nothing remains, so the value is zero for now.
        if (mc > 0) {
            aiWrd = grow(aiWrd, -drop, lhsRounded);
            lhsRounded = true;
        }
        else {
            aiWrd = ZERO.aiWrd;
            iTkn = 0;
            lhsRounded = false;
        }
        // Half-even tie: words are base 10^7, an even number, so a word's parity equals its last
        // digit's parity.
        if ((mode == ROUND_HALF_EVEN) && (first == 5)
                && ((aiWrd[aiWrd.length - 1] & 1) == 0)) {
            increment = 0; // Even, so down
        }
        mcp: {
            if (increment != 0) {
                // Adds one to the lowest word, carrying through words of 9999999.
                if (iTkn != 0) {
                    int[] hs = aiWrd;
                    int l = hs.length;
                    if (!lhsRounded) {
                        aiWrd = new int[l];
                        lhsRounded = true;
                    }
                    while (--l > 0) {
                        if (hs[l] < 9999999) {
                            aiWrd[l] = hs[l] + 1;
                            break;
                        }
                        aiWrd[l] = 0; // Carry to the next word
                    }
                    // Every word was 9999999: the new top word 10000000 has one digit too many,
                    // and the shift below divides it by ten. Example: 9999999 + 1 becomes {7,
                    // 1000000} with the exponent up by one.
                    if (l == 0) { // All nines
                        aiWrd[0] = 7;
                        aiWrd[1] = 10000000;
                    }
                    else if (hs[0] >= digitCount(aiWrd[1])) { // No new digit
                        if (hs != aiWrd)
                            System.arraycopy(hs, 0, aiWrd, 0, l);
                        break mcp;
                    }
                    // One digit too many: shift right by one digit
                    iM10++;
                    // The value here is a power of ten, so the digit shifted out is always 0.
                    int[] w = aiWrd;
                    int k = w.length - 1;
                    int carry = w[k] / 10;
                    while (k > 1) {
                        int j = k;
                        k--;
                        int next = w[k] / 10;
                        w[j] = carry + (w[k] - next * 10) * 1000000;
                        carry = next;
                    }
                    w[1] = carry;
                }
                else {
                    // Everything was dropped and rounding goes away from zero, so the result is
                    // one unit at the new exponent, with increment's sign.
                    aiWrd = ONE.aiWrd;
                    iTkn = increment;
                    lhsRounded = false;
                }
            }
        }
        // The dropped digits raise the exponent so the value keeps its magnitude. Example: 12.3456
        // rounded to 4 digits goes from exponent -4 to -2.
        iM10 += drop;
        if (iM10 > 999999999) {
            throw new ArithmeticException("Exponent Overflow: " + iM10);
        }
        return lhsRounded;
    }

    public int scale() {
        if (iM10 >= 0)
            return 0;
        return -iM10;
    }

    public BigDecimal setScale(int ui) {
        return setScale(ui, BigDecimal.ROUND_UNNECESSARY);
    }

    /**
     * Same scale in plain form returns this. A larger scale appends zeros; a smaller one rounds
     * with brhs to the digit count ending at exponent -ui. Example: 1.25 to scale 1 rounds to 3 +
     * 1 - 2 = 2 digits, giving 1.3 with ROUND_HALF_UP.
     */
    public BigDecimal setScale(int ui, int brhs) {
        int mc = brhs;
        if ((mc < ROUND_UP) || (mc > ROUND_UNNECESSARY))
            throw new IllegalArgumentException("roundingMode" + ' ' + mc);
        mc = scale();
        if ((mc == ui) && (iNot == 0))
            return this; // No work to do
        BigDecimal res = new BigDecimal(this);
        boolean lhsRounded = false;
        if (mc <= ui) {
            // With a positive exponent its zeros are written out as well, so the padding is ui +
            // iM10.
            if (ui + res.iM10 != 0)
                res.aiWrd = grow(res.aiWrd, ui + res.iM10, false); // pad with zeros
            res.iM10 = -ui;
        }
        else {
            if (ui < 0) {
                throw new ArithmeticException("Negative scale: " + ui);
            }
            mc = res.getDigits() + ui - mc;
            lhsRounded = res.round(mc, brhs, false, false);
            // A carry out of the top digit leaves the exponent one place high: 9.96 to scale 1
            // gives 10 at exponent 0, padded to 10.0.
            if (res.iM10 != -ui) {
                res.aiWrd = grow(res.aiWrd, 1, lhsRounded);
                res.iM10--;
            }
        }
        // The result is always in plain form.
        res.iNot = 0;
        return res;
    }

    public short shortValueExact() throws ArithmeticException {
        int i = intValueExact();
        if ((i > 32767) || (i < -32768))
            throw new ArithmeticException("Conversion overflow: " + this.toString());
        return (short) i;
    }

    public int signum() {
        return iTkn;
    }

    public BigDecimal subtract(BigDecimal rhs) {
        return subtract(rhs, mcPLAIN);
    }

    /**
     * Negates a copy of rhs that shares its words and adds; the lostDigits check runs on rhs
     * itself first.
     */
    public BigDecimal subtract(BigDecimal rhs, MathContext ic) {
        if (ic.lostDigits)
            rhs.round(ic.digits, 8, false, true);
        BigDecimal neg = new BigDecimal(rhs);
        neg.iTkn = -neg.iTkn;
        return add(neg, ic);
    }

    /**
     * The unscaled value carries any positive exponent as trailing zeros, since scale() is never
     * negative.
     */
    public java.math.BigDecimal toBigDecimal() {
        return new java.math.BigDecimal(unscaledValue(), scale());
    }

    /**
     * Truncates toward zero. Words are taken two at a time, since 14 digits fit a long, and the
     * running result is multiplied by 10^14 each step. Example: {3, 123, 4567890} has two words,
     * read as 123 × 10^7 + 4567890.
     */
    public BigInteger toBigInteger() {
        // A value whose top digit lies below the units place has integer part 0.
        if (-iM10 >= getDigits()) {
            return BigInteger.valueOf(0);
        }
        else {
            int[] words = iM10 == 0 ? aiWrd : grow(aiWrd, iM10, false);
            int ident;
            long qos;
            int i = words.length - 1;
            long sofar = 10000000 * iTkn;
            // Convert two words (14 digits) at a time
            if ((i & 1) == 0) {
                qos = sofar * words[1] + iTkn * words[2];
                ident = 2;
            }
            else {
                qos = iTkn * words[1];
                ident = 1;
            }
            BigInteger num = BigInteger.valueOf(qos);
            if (ident < i) {
                BigInteger ten14 = BigInteger.valueOf(100000000000000L);
                for (;;) {
                    ident += 2;
                    if (ident > i)
                        break;
                    qos = sofar * words[ident - 1] + iTkn * words[ident];
                    num = num.multiply(ten14).add(BigInteger.valueOf(qos));
                }
            }
            return num;
        }
    }

    public BigInteger toBigIntegerExact() {
        if (iM10 < 0) // Something after the point
            if (hasTail(aiWrd, getDigits() + iM10))
                throw new ArithmeticException("Decimal part non-zero: " + toString());
        return toBigInteger();
    }

    public final char[] toCharArray() {
        return toCharArray('.');
    }

    /**
     * Computes the exact length first, then fills the buffer backwards: exponent, trailing zeros,
     * digits from the lowest word with the separator placed at index inital, and last any leading
     * zeros and the sign. Example: 1.23E+5 in scientific form is 3 digits, separator, 'E', sign
     * and one exponent digit, 7 characters.
     */
    public final char[] toCharArray(char decimalSeparator) {
        int dig = getDigits();
        int size = 0; // Leading zeros
        int init = 0; // Trailing zeros
        int exs = 0; // Digits in exponent
        int exp = 0; // Exponent
        int inital = -2; // Location of the separator, if any

        if (iNot == 0) { // Plain number
            if (iM10 >= 0) {
                init = iM10;
            }
            else if ((inital = iM10 + dig) <= 0) { // 0.00dd
                // Example: 0.0012 has 2 digits at exponent -4, so inital = -2 and size = 3 zeros,
                // laid out as 0.0012.
                size = 1 - inital;
                inital = 1;
            }
        }
        else {
            exp = iM10 + dig - 1;
            int of2;
            if (iNot == 1)
                of2 = 1; // Scientific: one digit before the separator
            else {
                // Engineering: mod3(exp) extra digits go before the separator and the shown
                // exponent drops to a multiple of three. Example: 12345, adjusted exponent 4,
                // prints as 12.345E+3.
                of2 = mod3(exp);
                exp -= of2;
                of2++;
            }
            // A coefficient too short for the places before the separator is padded with zeros and
            // shows no separator.
            if (dig > of2)
                inital = of2;
            else
                init = of2 - dig;
            // An exponent of 0 prints no 'E' part.
            if (exp != 0)
                exs = digitCount(exp);
        }
        if (iTkn < 0)
            inital++; // Sign seen
        int ioff = dig + size + init + exs + (inital < 0 ? 0 : 1)
                + (iTkn < 0 ? 1 : 0) + ((exs == 0) ? 0 : 2);
        char[] bufo = new char[ioff];

        if (exs != 0) {
            boolean neg = exp < 0;
            if (neg)
                exp = -exp;
            while (exs-- > 0) {
                --ioff;
                bufo[ioff] = (char) (exp - (exp /= 10) * 10 + '0');
            }
            bufo[--ioff] = neg ? '-' : '+';
            bufo[--ioff] = 'E';
        }
        while (init-- > 0)
            bufo[--ioff] = '0'; // Significant trailing zeros
        int left = dig;
        int bi = 0;
        int bi4 = aiWrd.length;
        int q = 0;
        // Digits from the lowest word up
        while (left-- > 0) {
            // bi counts the digits left in the current word; each step takes the lowest digit of
            // q, so digits come out from the end.
            if (--bi <= 0) {
                bi = 7;
                q = aiWrd[--bi4];
            }
            if (--ioff == inital)
                bufo[ioff--] = decimalSeparator;
            bufo[ioff] = (char) (q - (q /= 10) * 10 + '0');
        }
        if (size > 0) {
            while (ioff-- > 0) {
                bufo[ioff] = '0';
            }
            // Leading zeros fill the rest, and the separator goes after the sign and the units
            // zero.
            bufo[iTkn < 0 ? 2 : 1] = decimalSeparator;
        }
        if (iTkn < 0)
            bufo[0] = '-';
        return bufo;
    }

    public String toString() {
        return new String(toCharArray('.'));
    }

    public String toString(char decimalSeparator) {
        return new String(toCharArray(decimalSeparator));
    }

    public BigInteger unscaledValue() {
        if (iM10 >= 0)
            return toBigInteger();
        BigDecimal r = new BigDecimal(this);
        r.iM10 = 0;
        return r.toBigInteger();
    }

    /**
     * Uses Double.toString, which gives just enough digits to identify d, so valueOf(0.1) is 0.1,
     * unlike the double constructor, which keeps the exact binary value.
     */
    public static BigDecimal valueOf(double d) {
        return new BigDecimal(Double.toString(d));
    }

    public static BigDecimal valueOf(long i) {
        return valueOf(i, 0);
    }

    /**
     * exp is a scale, so the result is i × 10^-exp; common values at scale 0 return the shared
     * constants rather than new instances.
     */
    public static BigDecimal valueOf(long i, int exp) {
        if (exp < 0)
            throw new NumberFormatException("Negative scale: " + exp);
        if (exp == 0) { // most common case
            if (i == 0)
                return ZERO;
            if (i == 2)
                return TWO;
            if (i == 1)
                return ONE;
            if (i == 10)
                return TEN;
        }
        BigDecimal r = new BigDecimal(i);
        r.iM10 = -exp;
        return r;
    }

    // Writes the words with parity bits and a checksum in word 0
    private synchronized void writeObject(ObjectOutputStream s)
            throws IOException {
        // Words are below 10^7 < 2^30, so bits 30 and 31 are free to hold the low two bits of each
        // word's count of 1 bits.
        int[] ms = aiWrd;
        aiWrd = new int[ms.length];
        // iTkn + 1 << 30 groups as (iTkn + 1) << 30, and the XORs bind looser than both. check
        // then also takes in every marked word, so readObject can undo the same XORs and expect
        // the header back.
        int check = ms[0] ^ iM10 ^ iTkn + 1 << 30;
        int i = ms.length;
        while (--i > 0) {
            int a = ms[i];
            int b = 0;
            int bit = 30;
            while (bit-- > 0) {
                if ((a & 1) != 0)
                    b++;
                a >>>= 1;
            }
            check ^= aiWrd[i] = ms[i] | (b & 3) << 30;
        }
        aiWrd[0] = check;
        try {
            s.defaultWriteObject();
        } finally {
            // The field is replaced only while defaultWriteObject runs, then the unmarked array is
            // put back, also when the write fails.
            aiWrd = ms;
        }
    }

    /**
     * Validates exponent, sign and form ranges, then strips and checks each word's parity bits
     * while rebuilding the array fresh. Example: ONE is written as {0xC0000000, 0x40000001};
     * reading XORs these with (0 + 1) << 30 and gets back 1, the digit count of word 1.
     */
    private synchronized void readObject(ObjectInputStream s)
            throws IOException, ClassNotFoundException {
        s.defaultReadObject();
        search: {
            if ((iM10 > 999999999) || (iM10 < -999999999)
                    || (iTkn > 1) || (iTkn < -1))
                break search; // out-of-range exponent/sign
            if (!(iNot == 2 || iNot == 1 || iNot == 0))
                break search;
            int ms[] = aiWrd;
            int i = ms.length;
            // A valid array holds the header and at least one word.
            if (i < 2)
                break search;
            aiWrd = new int[i];
            int check = ms[0];
            while (--i > 0) {
                int a = ms[i];
                check ^= a;
                int u = a >>> 30 & 3;
                a &= 0x3fffffff;
                // Once its marker bits are removed, each word must be a base-10^7 digit.
                if (!(a < 10000000 && a >= 0))
                    break search;
                aiWrd[i] = a;
                int b = 0;
                int bit = 30;
                while (bit-- > 0) {
                    if ((a & 1) != 0)
                        b++;
                    a >>>= 1;
                }
                if (u != (b & 3))
                    break search;
            }
            check ^= iM10 ^ iTkn + 1 << 30;
            // After the XORs the header must equal the digit count of the top word.
            if (check != digitCount(aiWrd[1]))
                break search;
            aiWrd[0] = check;
            return;
        }
        // Every failed check breaks out to here.
        throw new StreamCorruptedException("Not a valid number");
    } 
}
