/*
 * Pins down Timestamp and TimeRange behaviour: arithmetic and unit conversions, how the invalid
 * value sorts and spreads through sums, and that a TimeRange is half-open and keeps its own copies
 * of the timestamps it gets. The s helper builds timestamps from float seconds so expected values
 * read in seconds.
 */
package com.dorroro.timing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The time arithmetic the mixer, playback and decoders rely on. */
public class TimestampTest {

    private static Timestamp s(float seconds) {
        return Timestamp.ofSeconds(seconds);
    }

    @Test
    public void arithmeticAndUnits() {
        // Float seconds may not come back exactly, hence the 1e-6 tolerance.
        assertEquals(2.5f, Timestamp.add(s(1f), s(1.5f)).getSeconds(), 1e-6);
        assertEquals(-0.5f, Timestamp.subtract(s(1f), s(1.5f)).getSeconds(), 1e-6);
        assertEquals(0.5f, Timestamp.divide(s(1f), 2f).getSeconds(), 1e-6);
        assertEquals(1f, Timestamp.min(s(3f), s(1f)).getSeconds(), 0);
        // union keeps the later of the two times, the opposite of min.
        assertEquals(3f, Timestamp.union(s(3f), s(1f)).getSeconds(), 0);
        // toFloat is milliseconds; value, toLong and getMicros are microseconds
        assertEquals(1500f, s(1.5f).toFloat(), 0);
        assertEquals(1_500_000L, s(1.5f).value());
        // 3/2 of a second is 1.5 s, which is 1,500,000 microseconds.
        assertEquals(1_500_000L, new Timestamp(3, 2).toLong());
        // normalize rescales 3/2 to 1500000/1000000; the two compare equal, so equals goes by the
        // time, not by the fraction.
        assertEquals(new Timestamp(3, 2), new Timestamp(3, 2).normalize());
        assertEquals(1_000_000, new Timestamp(3, 2).normalize().denominator);
    }

    @Test
    public void invalidTimesSortLastAndSpoilSums() {
        Timestamp invalid = Timestamp.infinite();
        // Even 1e6 seconds sorts before the invalid value.
        assertTrue(Timestamp.compare(s(1e6f), invalid) < 0);
        assertTrue(Timestamp.compare(invalid, s(0f)) > 0);
        // With the invalid value on either side, the result carries FLAG_INVALID.
        assertTrue((Timestamp.add(invalid, s(1f)).flags & Timestamp.FLAG_INVALID) != 0);
        assertTrue((Timestamp.subtract(s(1f), invalid).flags & Timestamp.FLAG_INVALID) != 0);
        // the end of a track is never shortened by an earlier item
        assertEquals(0, Timestamp.compare(Timestamp.union(invalid, s(1f)), invalid));
    }

    @Test
    public void rangesAreHalfOpenAndCopied() {
        Timestamp start = s(2f);
        TimeRange range = TimeRange.of(start, s(3f));
        // Changing the caller's timestamp after building the range must not move the range's
        // start.
        start.numerator = 0;
        assertEquals(2f, range.start.getSeconds(), 0);
        // inPoint is the same object as start, not a separate copy.
        assertSame(range.start, range.inPoint);
        // The second argument is a duration: 2 s plus 3 s ends at 5 s, and getRange here also
        // reports 5 s, the end rather than the 3 s length.
        assertEquals(5f, range.getEnd().getSeconds(), 1e-6);
        assertEquals(5f, range.getRange().getSeconds(), 1e-6);

        assertTrue(range.contains(s(2f)));
        assertTrue(range.contains(s(4.9f)));
        assertFalse(range.contains(s(5f)));
        assertFalse(range.contains(s(1.9f)));

        // [4, 6) shares [4, 5) with [2, 5); [5, 7) only touches its end and [0, 2) ends at its
        // start, so neither overlaps.
        assertTrue(range.overlaps(TimeRange.of(s(4f), s(2f))));
        assertFalse(range.overlaps(TimeRange.of(s(5f), s(2f))));
        assertFalse(range.overlaps(TimeRange.of(s(0f), s(2f))));

        TimeRange copy = range.copy();
        // Changing the copy's start leaves the original's start at 2 s.
        copy.start.numerator = 0;
        assertEquals(2f, range.start.getSeconds(), 0);
        assertSame(copy.start, copy.inPoint);
    }
}
