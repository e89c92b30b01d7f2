/*
 * A time value kept as a numerator over a denominator, with bit flags for valid, combined, invalid
 * and infinite states. Arithmetic goes through float seconds and rebuilds the result at a
 * denominator of 1,000,000, so results are whole microseconds with float precision. compare
 * resolves the flag states before comparing seconds. An invalid operand to sum or subtract yields
 * the value from infinite().
 */
package com.dorroro.timing;

public class Timestamp {

    /**
     * Seconds are numerator / denominator. A zero denominator gives infinite or NaN seconds in
     * float and makes getMicros throw ArithmeticException.
     */
    public long numerator;
    public long denominator;
    /**
     * Flags are bit values combined with OR; a new timestamp starts with FLAG_VALID only.
     */
    public long flags = Timestamp.FLAG_VALID;
    public long extra;

    public static long FLAG_VALID = 1;
    public static long FLAG_COMBINED = 2;
    public static long FLAG_INVALID = 4;
    public static long FLAG_INFINITE = 8;

    public Timestamp(long numerator, long denominator){
        this.numerator = numerator;
        this.denominator = denominator;
    }

    public static Timestamp fromSeconds(float sec){
        // The cast truncates toward zero, so 2.5e-6 seconds becomes 2 microseconds.
        return new Timestamp((long) (1_000_000 * sec), 1_000_000);
    }

    public static int compare(Timestamp a, Timestamp b) {
        // Infinite flags are checked first, then invalid ones, then seconds. A FLAG_INFINITE time
        // sorts before any time without that flag, and two of them compare equal. A FLAG_INVALID
        // time sorts after any valid one.
        if ((a.flags & FLAG_INFINITE) != 0) {
            if ((b.flags & FLAG_INFINITE) != 0) {
                return 0;
            }
            return -1;
        }
        if ((b.flags & FLAG_INFINITE) != 0) {
            return 1;
        }
        if ((a.flags & FLAG_INVALID) != 0) {
            if ((b.flags & FLAG_INVALID) != 0) {
                return 0;
            }
            return 1;
        }
        if ((b.flags & FLAG_INVALID) != 0) {
            return -1;
        }

        return Float.compare(a.getSeconds(), b.getSeconds());
    }

    public static Timestamp infinite() {
        Timestamp res = new Timestamp(0,1);
        // The result carries FLAG_INVALID in place of FLAG_VALID, so compare places it after valid
        // times, and sum and subtract pass it on. Read as seconds, it is 99,999,999.
        res.numerator = 99_999_999;
        res.flags = FLAG_INVALID;
        return res;
    }

    public static Timestamp zero() {
        return new Timestamp(0,1_000_000);
    }

    public float getMillis() {
        // For example, 3/2 gives 1500.
        return numerator / (float)denominator * 1000;
    }

    public float getSeconds() {
        return numerator / (float)denominator;
    }

    public Timestamp copy() {
        Timestamp res = new Timestamp(0,1);
        res.numerator = numerator;
        res.denominator = denominator;
        res.flags = flags;
        res.extra = extra;

        return res;
    }

    /** A copy to step from, so the original stays unchanged. */
    public Timestamp getTimestamp() {
        return copy();
    }

    public static Timestamp sum(Timestamp a, Timestamp b) {
        // Any invalid operand yields infinite(), which is itself invalid, so the state carries
        // through chains of sums.
        if ((a.flags & FLAG_INVALID) != 0 || (b.flags & FLAG_INVALID) != 0) {
            return Timestamp.infinite();
        }

        Timestamp c = fromSeconds(a.getSeconds() + b.getSeconds());
        // For two plain valid inputs the flags become 1 | 1 | 2 = 3.
        c.flags = a.flags | b.flags | FLAG_COMBINED;
        return c;
    }

    public static Timestamp of(float sec) {
        return fromSeconds(sec);
    }

    public static Timestamp ofSeconds(float sec) {
        return fromSeconds(sec);
    }

    /** The later of a time and a floor (the start of a span): a target is never before it. */
    public static Timestamp of(Timestamp time, Timestamp floor) {
        return union(time, floor);
    }

    public static Timestamp add(Timestamp a, Timestamp b) {
        return sum(a, b);
    }

    public static Timestamp subtract(Timestamp a, Timestamp b) {
        if ((a.flags & FLAG_INVALID) != 0 || (b.flags & FLAG_INVALID) != 0) {
            return Timestamp.infinite();
        }
        Timestamp c = fromSeconds(a.getSeconds() - b.getSeconds());
        c.flags = a.flags | b.flags | FLAG_COMBINED;
        return c;
    }

    public static Timestamp divide(Timestamp a, float divisor) {
        // Keeps only a's flags, without FLAG_COMBINED. A zero divisor gives infinite seconds,
        // which the long cast in fromSeconds turns into Long.MAX_VALUE.
        Timestamp c = fromSeconds(a.getSeconds() / divisor);
        c.flags = a.flags;
        return c;
    }

    public static Timestamp min(Timestamp a, Timestamp b) {
        // Ties return a. The copy lets the caller change the result without touching either
        // argument.
        return (compare(a, b) <= 0 ? a : b).copy();
    }

    /** The end of both: the later of the two times. */
    public static Timestamp union(Timestamp a, Timestamp b) {
        return (compare(a, b) >= 0 ? a : b).copy();
    }

    /** The same time in microseconds (denominator 1000000). */
    public Timestamp normalize() {
        // For example, 1/3 becomes 333333/1000000.
        Timestamp res = fromSeconds(getSeconds());
        res.flags = flags;
        res.extra = extra;
        return res;
    }

    /** Milliseconds. */
    public float toFloat() {
        return getMillis();
    }

    public float toSeconds() {
        return getSeconds();
    }

    public float seconds() {
        return getSeconds();
    }

    public long getMicros() {
        // Multiplies before dividing, which keeps precision but overflows the long for a numerator
        // above about 9.2e12. The division truncates, so 1/3 gives 333333.
        return numerator * 1_000_000 / denominator;
    }

    /** Microseconds, as compared with sample pts. */
    public long value() {
        return getMicros();
    }

    public long toLong() {
        return getMicros();
    }

    @Override
    public boolean equals(Object ob) {
        // Two timestamps are equal when their float seconds match, whatever their flags or
        // denominators; for example, 1/2 equals 500000/1000000.
        return ((ob instanceof Timestamp) && ((Timestamp)ob).getSeconds() == getSeconds());
    }

}
