/*
 * Float geometry helpers: the distance between two points, the largest distance from a point to a
 * rectangle's corners, and linear interpolation.
 */
package app.util.geometry;

public final class GeometryUtils {
    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot((double) (x1 - x2), (double) (y1 - y2));
    }

    /**
     * Each corner pairs x2 or x3 with y2 or y3; for point (0,0) and x 0..3, y 0..4, the result is
     * hypot(3,4) = 5.
     */
    public static float maxCornerDistance(float x1, float y1, float x2, float y2, float x3, float y3) {
        return max(
                distance(x1, y1, x2, y2),
                distance(x1, y1, x3, y2),
                distance(x1, y1, x3, y3),
                distance(x1, y1, x2, y3));
    }

    /** Linear interpolation from target to source by fraction. */
    public static float lerp(float target, float source, float fraction) {
        // lerp(10, 20, 0.25) = 0.75*10 + 0.25*20 = 12.5.
        return (1 - fraction) * target + source * fraction;
    }

    private static float max(float v1, float v2, float v3, float v4) {
        return (v1 > v2 && v1 > v3 && v1 > v4)
                ? v1
                : ((v2 > v3 && v2 > v4) ? v2 : ((v3 > v4) ? v3 : v4));
    }
}
