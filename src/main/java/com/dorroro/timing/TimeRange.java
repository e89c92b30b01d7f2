package com.dorroro.timing;

import com.dorroro.keyframes.Saveable;

/**
 * A span given by a start and a duration.
 */
public class TimeRange implements Saveable {
    public Timestamp start;
    public Timestamp duration;
    /** The item's in point: the same object as start. */
    public Timestamp inPoint;

    public TimeRange(){
        this.start = new Timestamp(0, 1);
        this.duration = new Timestamp(0, 1);
        this.inPoint = this.start;
    }

    public static TimeRange zero() {
        return new TimeRange();
    }

    /**
     * Copies fields into fresh Timestamps, so later changes to the arguments do not alter the
     * range.
     */
    public static TimeRange of(Timestamp start, Timestamp duration){
        TimeRange tr = new TimeRange();
        tr.start.numerator = start.numerator;
        tr.start.denominator = start.denominator;
        tr.start.flags = start.flags;
        tr.start.extra = start.extra;
        tr.duration.numerator = duration.numerator;
        tr.duration.denominator = duration.denominator;
        tr.duration.flags = duration.flags;
        tr.duration.extra = duration.extra;

        return tr;
    }

    public Timestamp getEnd() {
        // Recomputed on each call. An invalid start or duration yields infinite().
        return Timestamp.sum(start, duration);
    }

    /** The extent of the span on its track: its end. */
    public Timestamp getRange() {
        return getEnd();
    }

    /** The start: a target within the span is never before it. */
    public Timestamp value() {
        return start;
    }

    /** Start inclusive, end exclusive. */
    public boolean contains(Timestamp time) {
        return Timestamp.compare(start, time) <= 0 && Timestamp.compare(time, getEnd()) < 0;
    }

    public boolean overlaps(TimeRange other) {
        return Timestamp.compare(start, other.getEnd()) < 0 && Timestamp.compare(other.start, getEnd()) < 0;
    }

    public TimeRange copy() {
        return of(start, duration);
    }
}
