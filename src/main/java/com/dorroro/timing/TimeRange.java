package com.dorroro.timing;

import com.dorroro.keyframes.Saveable;

/**
 * A span given by a start and a duration.
 */
public class TimeRange implements Saveable {
    public Timestamp start;
    public Timestamp duration;

    public TimeRange(){
        this.start = new Timestamp(0, 1);
        this.duration = new Timestamp(0, 1);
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
}
