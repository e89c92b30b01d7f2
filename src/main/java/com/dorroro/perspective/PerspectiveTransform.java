/*
 * A keyframed transform that moves the four corners of a unit square by offset, rotation and
 * scale. It then turns the result into a 3×3 perspective matrix and its inverse with OpenCV.
 * Keyframe values live in a TransformValues. On each setTime, applyEffect rebuilds the corners
 * from a saved copy of the square: translation first, then rotation and scale about their
 * centroid, then optional per-effect corner offsets. computeMatrices maps those corners onto a
 * target quad, which is the unit square reordered for flips. The matrices are row-major float
 * arrays reused across calls.
 */
package com.dorroro.perspective;

import android.util.Log;

import com.dorroro.keyframes.Interpolator;
import com.dorroro.keyframes.Keyframe;
import com.dorroro.keyframes.Saveable;
import com.dorroro.timing.Timestamp;

import java.util.ArrayList;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

public class PerspectiveTransform extends Keyframe implements Saveable {

    private ArrayList<Point> targetCorners = new ArrayList<>();
    private ArrayList<Point> initialCorners = new ArrayList<>();
    private boolean rotationLocked = false;


    private boolean flippedHorizontally, flippedVertically;
    /**
     * The unit square in top-left, top-right, bottom-right, bottom-left order. These objects make
     * up targetQuad, and corners starts with them too. applyTranslation replaces every entry of
     * corners with new Points, so later corner edits never move the target quad.
     */
    private Point topLeft = new Point(0.0, 0.0);
    private Point topRight = new Point(1.0, 0.0);
    private Point bottomRight = new Point(1.0, 1.0);
    private Point bottomLeft = new Point(0.0, 1.0);

    /**
     * Row-major 3×3 matrices, overwritten in place by computeMatrices. getTransformMatrix hands
     * out this same array.
     */
    private float transformMatrix[] = new float[9];
    private float inverseMatrix[] = new float[9];
    private ArrayList<Point> corners = new ArrayList<Point>();
    private MatOfPoint2f targetQuad;
    /**
     * Angle last passed to setRotationAndScale. It is used only to pick the flip order in
     * updateTargetQuad and is kept apart from the keyframed rotation in values.
     */
    private float rotation;
    private TransformValues adjustedValues;
    private TransformValues values;

    /**
     * -1, like any value other than 8, 9 or 10, takes the plain path in applyEffect. Those three
     * add time-driven scale, rotation and corner offsets.
     */
    private int effectType = -1;

    @Override
    public String getName() { return "transform"; }

    public PerspectiveTransform(){
        super();
        corners.add(topLeft);
        corners.add(topRight);
        corners.add(bottomRight);
        corners.add(bottomLeft);
        // Holds native OpenCV memory; updateTargetQuad releases it before building a replacement.
        targetQuad = new MatOfPoint2f(topLeft, topRight, bottomRight, bottomLeft);
        // Must follow the corner adds, because it snapshots corners into initialCorners.
        initialize();
    }

    private TransformValues interpolateValues(Timestamp time, String type, Interpolator.Keyframe before, Interpolator.Keyframe after) {
        float timeA = before.time.getSeconds();
        float timeB = after.time.getSeconds();
        float timeAt = time.getSeconds();
        TransformValues valueA = (TransformValues) before.value;
        TransformValues valueB = (TransformValues) after.value;
        TransformValues values = new TransformValues();

        values.offsetX = interpolate(timeAt, timeA, timeB, valueA.offsetX, valueB.offsetX);
        values.offsetY = interpolate(timeAt, timeA, timeB, valueA.offsetY, valueB.offsetY);
        values.rotation = interpolate(timeAt, timeA, timeB, valueA.rotation, valueB.rotation);
        values.scale = interpolate(timeAt, timeA, timeB, valueA.scale, valueB.scale);
        // aspectRatio is taken from the earlier keyframe rather than blended.
        values.aspectRatio = valueA.aspectRatio;

        return values;
    }

    private void resetTime(){
        applyEffect(Timestamp.zero());
    }

    private void updateTargetQuad() {
        targetQuad.release();
        // With both flips, each corner maps to its opposite, which turns the quad half way round.
        if (flippedVertically && flippedHorizontally)
            targetQuad = new MatOfPoint2f(bottomRight, bottomLeft, topLeft, topRight);
        else if (flippedVertically) {
            // For a rotation other than exactly 0 or (float) π, for example π/2, the vertical flip
            // uses the left-right swapped order instead. Values such as 2π or -π also take that
            // branch.
            if (rotation == 0 || rotation == (float) Math.PI)
                targetQuad = new MatOfPoint2f(bottomLeft, bottomRight, topRight, topLeft);
            else
                targetQuad = new MatOfPoint2f(topRight, topLeft, bottomLeft, bottomRight);
        } else if (flippedHorizontally) {
            if (rotation == 0 || rotation == (float) Math.PI)
                targetQuad = new MatOfPoint2f(topRight, topLeft, bottomLeft, bottomRight);
            else
                targetQuad = new MatOfPoint2f(bottomLeft, bottomRight, topRight, topLeft);
        } else
            targetQuad = new MatOfPoint2f(topLeft, topRight, bottomRight, bottomLeft);

        // Re-runs applyEffect at time zero so the corners match the current values. The matrices
        // are not recomputed until refreshTransformMatrix.
        resetTime();
    }

    private void initialize() {
        values = new TransformValues();
        adjustedValues = new TransformValues();
        setOptionsType(OptionsType.TRANSFORM);
        setValue(this.values);
        // Copies rather than references, so this baseline stays the unit square while corners is
        // rewritten.
        for (Point p : corners) {
            initialCorners.add(new Point(p.x, p.y));
        }
    }

    private void computeMatrices() {
        Mat srcQuad = new MatOfPoint2f(corners.get(0), corners.get(1), corners.get(2), corners.get(3));

        Mat perspectiveMatrix = Imgproc.getPerspectiveTransform(srcQuad, targetQuad);

        // The result is a 3×3 double matrix. Each element is read as a one-channel array and
        // narrowed to float at row*3+col; for example, row 1, column 2 lands at index 5.
        for (int i = 0; i < perspectiveMatrix.rows(); i++) {
            int iOffset = i * 3;
            for (int j = 0; j < perspectiveMatrix.cols(); j++) {
                double[] elt = perspectiveMatrix.get(i, j);
                if (elt != null && elt.length > 0 ) {
                    transformMatrix[iOffset + j] = (float) elt[0];
                }
            }
        }

        // Swapping the arguments gives the mapping from the target quad back to the corners, the
        // inverse of the matrix above.
        Mat inversePerspectiveMatrix = Imgproc.getPerspectiveTransform(targetQuad, srcQuad);
        for (int i = 0; i < perspectiveMatrix.rows(); i++) {
            int iOffset = i * 3;
            for (int j = 0; j < inversePerspectiveMatrix.cols(); j++) {
                double[] elt = inversePerspectiveMatrix.get(i, j);
                if (elt != null && elt.length > 0) {
                    inverseMatrix[iOffset + j] = (float) elt[0];
                }
            }
        }

        // All three Mats are created on every call and hold native memory, so they are released
        // here.
        srcQuad.release();
        perspectiveMatrix.release();
        inversePerspectiveMatrix.release();
    }

    @Override
    public void setTime(Timestamp time) {
        // applyEffect rebuilds corners and computeMatrices reads them, so the matrix must be
        // refreshed after the effect is applied, not before.
        super.setTime(time);
        applyEffect(time);
        refreshTransformMatrix();
    }

    public float[] getTransformMatrix(){
        // Returns the internal array, not a copy, so its contents change on the next refresh.
        return transformMatrix;
    }

    public void addTargetCorners() {
        targetCorners.add(new org.opencv.core.Point(-0.02, -0.02));
        targetCorners.add(new org.opencv.core.Point(1.01, -0.03));
        targetCorners.add(new org.opencv.core.Point(1.09, 1.11));
        targetCorners.add(new org.opencv.core.Point(-0.09, 1.07));
    }

    public float[] refreshTransformMatrix(){
        computeMatrices();
        return transformMatrix;
    }

    @Override
    protected void interpolateKeyframes(Timestamp time, String type, Interpolator.Keyframe before, Interpolator.Keyframe after) {
        // Replaces values with a freshly blended object, leaving the keyframes' own values
        // untouched.
        this.values = interpolateValues(time, type, before, after);
    }

    public void setRotationAndScale(float rotation, float aspectRatio){
        this.rotation = rotation;
        // When rotationLocked is set, the keyframed rotation stays put and only the quad order
        // follows the new angle.
        this.values.rotation = rotationLocked ? this.values.rotation : rotation;
        this.values.aspectRatio = aspectRatio;
        updateTargetQuad();
        setValue(this.values);
        resetTime();
    }

    private void applyTransform(TransformValues values) {
        // aspectRatio must be nonzero. The y term of x' is divided by the aspect ratio and the x
        // term of y' is multiplied by it. With aspect 2 and rotation π/2, a corner at (0.5, 0)
        // from the center moves to (0, 1) before scaling.
        float invRatio = 1 / values.aspectRatio;
        // The center is the mean of the corners after translation, so rotation and scale act about
        // the moved quad. With only an offset of (0.1, 0), the center is (0.6, 0.5).
        float centerX = (float) ((corners.get(0).x + corners.get(1).x + corners.get(2).x + corners.get(3).x) / 4.0);
        float centerY = (float) ((corners.get(0).y + corners.get(1).y + corners.get(2).y + corners.get(3).y) / 4.0);
        for (int i = 0; i < 4; i++) {
            float x = (float) corners.get(i).x;
            float y = (float) corners.get(i).y;
            x = (x - centerX);
            y = (y - centerY);
            float newX = x * (float) Math.cos(values.rotation) - y * (float) Math.sin(values.rotation) * invRatio;
            float newY = x * (float) Math.sin(values.rotation) / invRatio + y * (float) Math.cos(values.rotation);
            newX = values.scale * newX + centerX;
            newY = values.scale * newY + centerY;
            Point newPoint = new Point(newX, newY);
            corners.set(i, newPoint);
        }
    }

    @Override
    protected void applyValue(Saveable state) {
        if (state != null) {
            // Copied so that later edits to values do not reach the stored state. A null state
            // leaves values as they were.
            this.values = ((TransformValues)state).copy();
        }
    }

    private void applyTranslation(TransformValues values) {
        // Starts from initialCorners every time, so the result is absolute rather than built on
        // last frame's corners. This step must come before applyTransform, which works on corners
        // in place.
        for (int i = 0; i < initialCorners.size(); i++) {
            Point corner = initialCorners.get(i);
            Point newCorner = new Point();
            newCorner.x = corner.x + values.offsetX;
            newCorner.y = corner.y + values.offsetY;

            corners.set(i, newCorner);
        }
    }

    private void applyEffect(Timestamp time) {
        // The modifier receives a copy of values, so it cannot touch the keyframed values; its
        // return value becomes adjustedValues.
        TransformValues actualValues = adjustedValues = this.values.copy();
        adjustedValues = modifier.apply(actualValues, time);
        // For non-negative times, reflectTime keeps iTime within 0–1000, so only the first half of
        // the 0–2000 span given to interpolate is used. The fixed scale and rotation override the
        // modifier's. After rotation, the top corners shift right by half of xOffset and up by
        // xOffset, and the bottom corners shift right and down by yOffset.
        if (effectType == 8) {
            float length = 2000;
            float iTime = reflectTime(time.getMillis(), length);
            float sc = interpolate(iTime, 0, 2000, 1.02f, 1.1f);
            float rot = interpolate(iTime, 0, 2000, 0.0f, 0.03141593f);
            adjustedValues.scale = sc;
            adjustedValues.rotation = rot;
            applyTranslation(adjustedValues);
            applyTransform(adjustedValues);

            float xOffset = interpolate(iTime, 0, 2000, 0.005f, 0.06f);
            float yOffset = interpolate(iTime, 0, 2000, 0.0f, 0.01f);
            corners.get(0).x += xOffset / 2;
            corners.get(1).x += xOffset / 2;
            corners.get(0).y -= xOffset;
            corners.get(1).y -= xOffset;
            corners.get(2).x += yOffset;
            corners.get(3).x += yOffset;
            corners.get(2).y += yOffset;
            corners.get(3).y += yOffset;
        }
        else if (effectType == 9) {
            float length = 2000;
            float iTime = reflectTime(time.getMillis(), length);
            float rot = interpolate(iTime, 0, 1000, -0.009239978f, 0.009239978f);
            Log.d("Test", "rotate " + rot + " " + iTime);
            adjustedValues.scale = 1.055f;
            adjustedValues.rotation = rot;
            applyTranslation(adjustedValues);
            applyTransform(adjustedValues);

            interpolate(iTime, 0, 1000, 0f, 0.045f);
            float xOffset = interpolate(iTime, 0, 1000, -0.015000001f, 0.030000001f);
            float yOffset = interpolate(iTime, 0, 1000, 0.0f, 0.0225f);
            float plus = interpolate(iTime, 0, 1000, 0.0f, 0.0f);
            corners.get(0).x += xOffset / 1.4f;
            corners.get(1).x += xOffset / 1.4f;
            corners.get(0).y += yOffset / 1.4f;
            corners.get(1).y += yOffset / 1.4f;
            corners.get(2).x += plus;
            corners.get(3).x += plus;
            corners.get(2).y += plus;
            corners.get(3).y += plus;
        }
        else if (effectType == 10) {
            float length = 2000;
            float iTime = reflectTime(time.getMillis(), length);
            float rot = interpolate(iTime, 0, 2000, -0.007853982f, 0.007853982f);
            adjustedValues.scale = 1.07f;
            adjustedValues.rotation = rot;
            applyTranslation(adjustedValues);
            applyTransform(adjustedValues);

            float xOffset = interpolate(iTime, 0, 2000, 0.005f, 0.05f);
            float yOffset = interpolate(iTime, 0, 2000, 0.0f, 0.01f);
            corners.get(0).x += xOffset;
            corners.get(1).x += xOffset;
            corners.get(0).y -= xOffset;
            corners.get(1).y += xOffset;
            corners.get(2).x += yOffset;
            corners.get(3).x += yOffset;
            corners.get(2).y += yOffset;
            corners.get(3).y -= yOffset;
        }
        else {
            // Without an effect, the modifier's output drives the translation and then the
            // rotation and scale.
            applyTranslation(adjustedValues);
            applyTransform(adjustedValues);
        }
    }

    public void setEffectType(int type) {
        effectType = type;
    }

    // Wraps the time into one period and mirrors its second half, giving a ping-pong position.
    private float reflectTime(float time, float length) {
        // Subtracts whole periods, then mirrors past the midpoint. With length 2000, 4500 becomes
        // 500, and 3500 becomes 1500 and then 500. Exactly 2000 is not reduced and mirrors to 0,
        // and a negative time comes back unchanged.
        float copyTime = time;
        while (copyTime > length) {
            copyTime -= length;
        }
        if (copyTime > length / 2) {
            copyTime = length - copyTime;
        }
        Log.d("Test", "valueTime " + copyTime + " " + length);

        return copyTime;
    }
}
