/*
 * Works a small bill through the decimal type: exact sums and products, a division fixed at two
 * decimal places, a rounding to significant digits under a MathContext, and a column layout, with
 * each result printed as text.
 */
import be.velvovan.math.BigDecimal;
import be.velvovan.math.MathContext;

// Uses the library as a caller would; run after the build with
// java -cp target/classes examples/Example.java
public class Example {
    public static void main(String[] args) {
        BigDecimal price = new BigDecimal("19.99");
        BigDecimal quantity = new BigDecimal("3");
        BigDecimal shipping = new BigDecimal("4.5");

        // 19.99 × 3 is 59.97, and adding 4.5 gives exactly 64.47, since neither step is given a
        // MathContext and so neither rounds.
        BigDecimal total = price.multiply(quantity).add(shipping);
        System.out.println("total:      " + total);

        // Three people share the bill, to the cent, halves rounded up
        BigDecimal share = total.divide(new BigDecimal("3"), 2, BigDecimal.ROUND_HALF_UP);
        System.out.println("each pays:  " + share);

        // Four significant digits, printed in scientific form
        BigDecimal yearly = total.multiply(new BigDecimal("365"));
        System.out.println("per year:   " + yearly.round(new MathContext(4, 1)));

        // Laid out with 6 places before the point and 3 after
        System.out.println("in columns: [" + share.format(6, 3) + "]");
    }
}
