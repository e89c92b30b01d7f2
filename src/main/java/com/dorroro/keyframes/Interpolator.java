package com.dorroro.keyframes;

import com.dorroro.timing.Timestamp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keyframe tracks by property key, each kept in time order.
 */
public class Interpolator {

    public static class Keyframe {
        public final Timestamp time;
        public final Object value;

        public Keyframe(Timestamp time, Object value) {
            this.time = time;
            this.value = value;
        }

        /**
         * The value of a numeric keyframe.
         */
        public float getValue() {
            return ((Number) value).floatValue();
        }

        public float value() {
            return getValue();
        }
    }

    private final Map<String, List<Keyframe>> tracks = new LinkedHashMap<>();

    /**
     * A keyframe goes after any keyframe at the same time, so the later one wins from then on.
     */
    public void add(String key, Keyframe keyframe) {
        List<Keyframe> track = tracks.get(key);
        if (track == null) {
            track = new ArrayList<>();
            tracks.put(key, track);
        }
        int i = track.size();
        while (i > 0 && Timestamp.compare(track.get(i - 1).time, keyframe.time) > 0) {
            i--;
        }
        track.add(i, keyframe);
    }

    public void clear() {
        tracks.clear();
    }

    public Set<String> keys() {
        return tracks.keySet();
    }

    /**
     * The keyframes around time: the last one at or before it and the next one after it. Before
     * the first keyframe both are the first, after the last both are the last. Null for an empty
     * or unknown track.
     */
    public Keyframe[] bracket(String key, Timestamp time) {
        List<Keyframe> track = tracks.get(key);
        if (track == null || track.isEmpty()) {
            return null;
        }
        Keyframe before = track.get(0);
        if (Timestamp.compare(time, before.time) < 0) {
            return new Keyframe[]{before, before};
        }
        for (int i = 1; i < track.size(); i++) {
            Keyframe after = track.get(i);
            if (Timestamp.compare(time, after.time) < 0) {
                return new Keyframe[]{before, after};
            }
            before = after;
        }
        return new Keyframe[]{before, before};
    }

    /**
     * Linear between (t0, v0) and (t1, v1), holding v0 up to t0 and v1 from t1.
     */
    public static float interpolate(float t, float t0, float t1, float v0, float v1) {
        if (t <= t0) {
            return v0;
        }
        if (t >= t1) {
            return v1;
        }
        return v0 + (v1 - v0) * (t - t0) / (t1 - t0);
    }
}
