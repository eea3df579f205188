package utilities;

/**
 * 16.16 fixed-point arithmetic: the upper 16 bits hold the whole part, the lower 16 the fraction.
 */
public class MathUtil {

    private static final int ONE = 1 << 16;
    public static final int PI = 205887;
    private static final int HALF_PI = PI / 2;
    private static final int TWO_PI = PI * 2;

    public static final int toFixed(int n) {
        return n << 16;
    }

    /**
     * Drops the fraction, rounding towards minus infinity.
     */
    public static final int toInt(int f) {
        return f >> 16;
    }

    public static final int mul(int a, int b) {
        return (int) (((long) a * b) >> 16);
    }

    public static final int div(int a, int b) {
        return (int) (((long) a << 16) / b);
    }

    /**
     * num/den as a fixed-point value, for example fraction(1, 10) is 0.1.
     */
    public static final int fraction(int num, int den) {
        return div(toFixed(num), toFixed(den));
    }

    /**
     * Sine of an angle in fixed-point radians, by its Taylor series on [-PI/2, PI/2].
     */
    public static final int sin(int x) {
        x %= TWO_PI;
        if (x > PI) {
            x -= TWO_PI;
        } else if (x < -PI) {
            x += TWO_PI;
        }
        if (x > HALF_PI) {
            x = PI - x;
        } else if (x < -HALF_PI) {
            x = -PI - x;
        }

        int x2 = mul(x, x);
        int term = x;
        int sum = x;
        // x^3/3!, x^5/5!, x^7/7!, x^9/9!
        for (int k = 2; k <= 8; k += 2) {
            term = -mul(term, x2) / (k * (k + 1));
            sum += term;
        }
        return sum;
    }
}
