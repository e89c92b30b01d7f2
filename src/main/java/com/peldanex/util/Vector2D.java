package com.peldanex.util;

import android.graphics.PointF;

/**
 * Represents a vector in 2D space
 */

public class Vector2D extends PointF {

    /**
     * Construct a new Vector2D object with x and y = 0
     */
    public Vector2D() {
        super();
    }

    /**
     * Construct a new Vector2D with x, y
     *
     * @param x value on x axis
     * @param y value on y axis
     */
    public Vector2D(float x, float y) {
        super(x, y);
    }
    /**
     * Get angle between 2 vectors
     */
    public static float getAngle(Vector2D vector1, Vector2D vector2) {
        // Both arguments are normalized in place, so the caller's vectors change. The result is in
        // radians, within (-2π, 2π), and is not wrapped.
        vector1.normalize();
        vector2.normalize();
        return (float) (Math.atan2(vector2.y, vector2.x) - Math.atan2(vector1.y, vector1.x));
    }

    /**
     * Normalize this vector
     */
    public void normalize() {
        float x = this.x;
        float y = this.y;
        // A zero-length vector makes length 0, so x and y become NaN.
        float length = (float) Math.sqrt(x*x + y*y);
        this.x /= length;
        this.y /= length;
    }
}
