/*
 * Produces a daily price for one kind of record. The price comes from a periodic wave around a
 * base value (sine, square or triangle, picked by shape), plus random jitter, and is doubled while
 * the day lies in the hot window. advance(day) recomputes the stored whole-number value, which
 * getValue returns until the next advance. setWindow sets the hot window, and isActive and
 * isWaiting test a day against it. save() and the byte-array constructor write and read the same
 * nine ints in the same order.
 */
package game_engine;

import utilities.ByteUtil;
import utilities.MathUtil;

public class PriceCurve {

    /**
     * Fixed-point 2, the factor applied to the curve while the hot window is active.
     */
    private static final int SCALE = MathUtil.toFixed(2);
    private int base;
    private int amplitude;
    private int period;
    private int jitter;
    private int shape;
    private int value;
    private int start;
    private int end;
    private int seed;

    public PriceCurve(int base, int amplitude, int period, int jitter, int shape) {
        this.base = base;
        this.amplitude = amplitude;
        this.period = period;
        this.jitter = jitter;
        this.shape = shape;

        // -1 for both ends means no window: no day 0 or later counts as active or waiting.
        start = -1;
        end = -1;

        // A random phase shift in whole days, drawn with the whole-number period + 1 as its bound,
        // so curves of one kind start at different points of their wave.
        seed = ByteUtil.random(MathUtil.toInt(this.period) + 1);
        advance(0);
    }

    public static final PriceCurve createBlues(int shape) {
        return new PriceCurve(MathUtil.toFixed(1137),
                MathUtil.toFixed(455),
                MathUtil.toFixed(5),
                MathUtil.toFixed(30),
                shape);
    }

    public static final PriceCurve createSoul(int shape) {
        return new PriceCurve(MathUtil.toFixed(401),
                MathUtil.toFixed(161),
                MathUtil.toFixed(4),
                MathUtil.toFixed(15),
                shape);
    }

    public static final PriceCurve createFunk(int shape) {
        return new PriceCurve(MathUtil.toFixed(142),
                MathUtil.toFixed(57),
                MathUtil.toFixed(3),
                MathUtil.toFixed(7),
                shape);
    }

    public static final PriceCurve createPunk(int shape) {
        return new PriceCurve(MathUtil.toFixed(50),
                MathUtil.toFixed(20),
                MathUtil.toFixed(3),
                MathUtil.toFixed(5),
                shape);
    }

    public final void advance(int day) {
        // Restart the curve when the hot window begins
        if (day == start) {
            // seed = -day makes x zero on the start day, so the wave restarts from phase zero;
            // with start 10, day 12 gives x = 2.
            seed = -day;
        }

        // computeValue works in fixed point; only the whole-number part is kept, and that is what
        // getValue and save() hand out.
        value = MathUtil.toInt(computeValue(day));
    }

    /**
     * Half-open range: with start 7 and end 10, days 7, 8 and 9 are active.
     */
    public final boolean isActive(int day) {
        return (start <= day) && (end > day);
    }

    /**
     * True only while the window still lies ahead of the day.
     */
    public final boolean isWaiting(int day) {
        return (start > day) && (end > day);
    }

    public final void setWindow(int startDay, int endDay) {
        start = startDay;
        end = endDay;
    }

    public final int getValue() {
        return value;
    }

    /**
     * Value of the curve on a day; scaled up while the record is hot.
     */
    private final int computeValue(int day) {
        int x = MathUtil.toFixed(day) + MathUtil.toFixed(seed);
        int y;

        // shape 0 selects computeSine, 1 the square wave, and every other value the triangle.
        if (this.shape == 0) {
            y = computeSine(x);
        } else if (this.shape == 1) {
            y = computeSquare(x);
        } else {
            y = computeTriangle(x);
        }

        // Example in fixed point: base 50, wave +20 and noise 0 give 70, which is doubled to 140
        // while the window is active.
        y = base + y + randomOffset();

        if (isActive(day)) {
            return MathUtil.mul(y, SCALE);
        } else {
            return y;
        }
    }

    private final int computeSine(int x) {
        // Repeated subtraction brings a non-negative x into the range from 0 up to, but not
        // including, period before it is scaled to an angle of 0 to 2π.
        while (x >= period) {
            x -= period;
        }

        x = MathUtil.div(x, period);
        x = MathUtil.mul(x, MathUtil.mul(MathUtil.PI, MathUtil.toFixed(2)));
        x = MathUtil.sin(x);
        return MathUtil.mul(x, amplitude);
    }

    private final int computeSquare(int x) {
        while (x >= period) {
            x -= period;
        }

        // The first half of each period gives +amplitude and the second half -amplitude.
        if (x < MathUtil.div(period, MathUtil.toFixed(2))) {
            return amplitude;
        }

        return -amplitude;
    }

    private final int computeTriangle(int x) {
        while (x >= period) {
            x -= period;
        }

        int four = MathUtil.toFixed(4);
        int fourAmplitudes = MathUtil.mul(amplitude, four);
        int halfPeriod = MathUtil.div(period, MathUtil.toFixed(2));
        // The line falls from +amplitude at x = 0, through 0 at period/4, to -amplitude at
        // period/2. It then climbs through 0 at 3·period/4 back toward +amplitude. A slope of
        // 4·amplitude/period covers 2·amplitude in half a period.
        int slope = MathUtil.div(fourAmplitudes, period);
        int offset = MathUtil.div(period, four);

        if (x < halfPeriod) {
            slope = -slope;
        } else {
            offset += halfPeriod;
        }

        return MathUtil.mul(x - offset, slope);
    }

    private final int randomOffset() {
        int noise = ByteUtil.random(MathUtil.toInt(jitter) + 1);
        noise = MathUtil.toFixed(noise);

        // A random sign spreads the jitter on both sides of the wave.
        if (ByteUtil.random(2) > 0) {
            return -noise;
        } else {
            return noise;
        }
    }

    /**
     * Size of the saved state in bytes: nine ints, 4*9 = 36.
     */
    public int getSaveSize() {
        return (36);
    }

    /**
     * Layout is base, amplitude, period, jitter, shape, value, start, end, seed, at offsets 0 to
     * 32, four bytes each; the byte-array constructor reads the same order.
     */
    public final void save(byte[] rmsData, int offSet) {
        ByteUtil.writeInt(base, rmsData, offSet + 0);
        ByteUtil.writeInt(amplitude, rmsData, offSet + 4);
        ByteUtil.writeInt(period, rmsData, offSet + 8);
        ByteUtil.writeInt(jitter, rmsData, offSet + 12);
        ByteUtil.writeInt(shape, rmsData, offSet + 16);
        ByteUtil.writeInt(value, rmsData, offSet + 20);

        ByteUtil.writeInt(start, rmsData, offSet + 24);
        ByteUtil.writeInt(end, rmsData, offSet + 28);
        ByteUtil.writeInt(seed, rmsData, offSet + 32);
    }

    /**
     * Restores without drawing a new seed or recomputing value, so the price equals the saved one
     * until the next advance.
     */
    public PriceCurve(byte[] rmsData, int offSet) {
        base = ByteUtil.readInt(rmsData, offSet + 0);
        amplitude = ByteUtil.readInt(rmsData, offSet + 4);
        period = ByteUtil.readInt(rmsData, offSet + 8);
        jitter = ByteUtil.readInt(rmsData, offSet + 12);
        shape = ByteUtil.readInt(rmsData, offSet + 16);
        value = ByteUtil.readInt(rmsData, offSet + 20);

        start = ByteUtil.readInt(rmsData, offSet + 24);
        end = ByteUtil.readInt(rmsData, offSet + 28);
        seed = ByteUtil.readInt(rmsData, offSet + 32);
    }
}
