/*
 * Builds 256-entry lookup tables from control points and uploads them as a one-row RGBA texture
 * that the fragment shader samples on texture unit 3. Each setter stores its points and recomputes
 * all four curves at once, and the texture upload is queued with runOnDraw so it happens on the GL
 * thread. onInitialized queues one more upload so that curves set before init are applied.
 * onDrawArraysPre binds the texture before every draw, and -1 in mToneCurveTexture marks that no
 * texture exists.
 */
package com.peldanex.gl.effects;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.peldanex.WobbleStrings;
import com.peldanex.gl.BaseFilter;

import java.nio.ByteBuffer;

/**
 * Tone curves (GPUImage's GPUImageToneCurveFilter): a smooth curve through each channel's control
 * points (0..1 in and out), then the composite curve over the result. The curves are uploaded as
 * a 256x1 lookup texture on unit 3.
 */
public class BaseToneCurveFilter extends BaseFilter {

    /**
     * One-element array so it can be handed straight to glGenTextures and glDeleteTextures; -1
     * means the texture was never created or has been deleted.
     */
    private final int[] mToneCurveTexture = new int[]{-1};
    private int mToneCurveTextureUniformLocation;
    private PointF[] mRgbCompositeControlPoints;
    private PointF[] mRedControlPoints;
    private PointF[] mGreenControlPoints;
    private PointF[] mBlueControlPoints;

    public BaseToneCurveFilter() {
        super(NO_FILTER_VERTEX_SHADER, WobbleStrings.getShaderString(WobbleStrings.CONST_TONE_CURVE_FRAGMENT_SHADER));
    }

    @Override
    public void onInit() {
        super.onInit();
        mToneCurveTextureUniformLocation = GLES20.glGetUniformLocation(getProgram(), "toneCurveTexture");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glGenTextures(1, mToneCurveTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mToneCurveTexture[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        updateToneCurveTexture();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mToneCurveTexture[0] != -1) {
            GLES20.glDeleteTextures(1, mToneCurveTexture, 0);
            mToneCurveTexture[0] = -1;
        }
    }

    @Override
    protected void onDrawArraysPre() {
        if (mToneCurveTexture[0] != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mToneCurveTexture[0]);
            GLES20.glUniform1i(mToneCurveTextureUniformLocation, 3);
        }
    }

    public void setRgbCompositeControlPoints(PointF[] points) {
        mRgbCompositeControlPoints = points;
        updateToneCurveTexture();
    }

    public void setRedControlPoints(PointF[] points) {
        mRedControlPoints = points;
        updateToneCurveTexture();
    }

    public void setGreenControlPoints(PointF[] points) {
        mGreenControlPoints = points;
        updateToneCurveTexture();
    }

    public void setBlueControlPoints(PointF[] points) {
        mBlueControlPoints = points;
        updateToneCurveTexture();
    }

    private void updateToneCurveTexture() {
        // Curves are computed on the calling thread and the runnable captures the finished arrays,
        // so later setter calls do not alter an upload that is already queued.
        final int[] composite = curve(mRgbCompositeControlPoints);
        final int[] red = curve(mRedControlPoints);
        final int[] green = curve(mGreenControlPoints);
        final int[] blue = curve(mBlueControlPoints);
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = new byte[256 * 4];
                for (int i = 0; i < 256; i++) {
                    // Each channel goes through its own curve and then the composite: for example,
                    // if red[100] = 120, the value stored is composite[120]. Values above 127 wrap
                    // to negative bytes, but the bit pattern is the unsigned level GL reads.
                    bytes[i * 4] = (byte) composite[red[i]];
                    bytes[i * 4 + 1] = (byte) composite[green[i]];
                    bytes[i * 4 + 2] = (byte) composite[blue[i]];
                    // Alpha is always opaque.
                    bytes[i * 4 + 3] = (byte) 255;
                }
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mToneCurveTexture[0]);
                // Width 256 and height 1 match the 256 entries, so the shader looks up each input
                // level along a single row.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 256, 1, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(bytes));
            }
        });
    }

    /**
     * Natural cubic spline through the points, sampled at 0..255 and clamped to 0..255. Below the
     * first point and above the last the end values hold; fewer than two points give identity.
     */
    static int[] curve(PointF[] points) {
        int[] out = new int[256];
        // Null or a single point gives the identity table.
        if (points == null || points.length < 2) {
            for (int i = 0; i < 256; i++) {
                out[i] = i;
            }
            return out;
        }
        int n = points.length;
        double[] x = new double[n];
        double[] y = new double[n];
        for (int i = 0; i < n; i++) {
            // Control points in 0..1 are scaled to the 0..255 level range. Points are expected in
            // ascending x, because the segment search below only moves forward.
            x[i] = points[i].x * 255.0;
            y[i] = points[i].y * 255.0;
        }
        // Second derivatives by the tridiagonal sweep, zero at both ends.
        double[] y2 = new double[n];
        double[] u = new double[n];
        for (int i = 1; i < n - 1; i++) {
            // sig is where x[i] sits between its neighbours; y2 holds the elimination factors and
            // u the right-hand side until the back substitution below.
            double sig = (x[i] - x[i - 1]) / (x[i + 1] - x[i - 1]);
            double p = sig * y2[i - 1] + 2.0;
            y2[i] = (sig - 1.0) / p;
            u[i] = (y[i + 1] - y[i]) / (x[i + 1] - x[i]) - (y[i] - y[i - 1]) / (x[i] - x[i - 1]);
            u[i] = (6.0 * u[i] / (x[i + 1] - x[i - 1]) - sig * u[i - 1]) / p;
        }
        // Back substitution runs from the end; y2[n-1] stays 0, the natural end condition.
        for (int k = n - 2; k >= 0; k--) {
            y2[k] = y2[k] * y2[k + 1] + u[k];
        }
        int k = 0;
        for (int i = 0; i < 256; i++) {
            double v;
            // Levels at or below the first point take its output value, and levels at or above the
            // last point take the last value.
            if (i <= x[0]) {
                v = y[0];
            } else if (i >= x[n - 1]) {
                v = y[n - 1];
            } else {
                // k only moves forward because i rises, so every level is placed in one pass over
                // the segments.
                while (x[k + 1] < i) {
                    k++;
                }
                double h = x[k + 1] - x[k];
                double a = (x[k + 1] - i) / h;
                double b = (i - x[k]) / h;
                // Example: points (0,0) and (1,1) give x and y of 0 and 255 with both second
                // derivatives 0, so v = i, the identity.
                v = a * y[k] + b * y[k + 1] + ((a * a * a - a) * y2[k] + (b * b * b - b) * y2[k + 1]) * h * h / 6.0;
            }
            // The value is rounded and then clamped to 0..255, since the spline can overshoot
            // between points.
            out[i] = (int) Math.max(0, Math.min(255, Math.round(v)));
        }
        return out;
    }
}
