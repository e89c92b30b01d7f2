/*
 * Holds the state of one textured quad: four corner points kept in two lists, an opacity, and a
 * direct float buffer of texture coordinates for GL. Flips and reset rewrite that buffer from a
 * coordinate array. setTranslation moves one corner or all four. setRotationAndScale turns and
 * scales the corners about their centre, and the base's EXIF rotation and video flag decide how
 * axes and aspect ratio apply. The four set…Pt methods write both lists, while setPt and the
 * transforms change only ptArray.
 */
package com.peldanex.gl;

import com.peldanex.gl.util.TextureRotationUtil;

import jp.co.cyberagent.android.gpuimage.util.Rotation;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import org.opencv.core.Point;

public class TextureView {
    ArrayList<Point> ptArray = new ArrayList<Point>();
    ArrayList<Point> ptArrayOriginal = new ArrayList<Point>();


    private float transparency = 1;
    private float baseExifRotation = 0;
    private boolean isBaseVideo = false;
    private float translateX = 0;
    private float translateY = 0;

    private float[] textureArray = TextureRotationUtil.getRotation(Rotation.NORMAL, false, false);

    private FloatBuffer mGLTextureBuffer;


    private float rotation = 0;
    private float scale = 1;

    public TextureView() {

        ptArray.add(new Point(0, 0));
        ptArray.add(new Point(0, 0));
        ptArray.add(new Point(0, 0));
        ptArray.add(new Point(0, 0));
        ptArrayOriginal.add(new Point(0, 0));
        ptArrayOriginal.add(new Point(0, 0));
        ptArrayOriginal.add(new Point(0, 0));
        ptArrayOriginal.add(new Point(0, 0));

        // Setup texture coordinate buffer
        mGLTextureBuffer = ByteBuffer.allocateDirect(textureArray.length * 4).
                order(ByteOrder.nativeOrder()).
                asFloatBuffer();
        // position(0) rewinds after put so readers start at the first coordinate; each rewrite
        // below does the same.
        mGLTextureBuffer.put(textureArray).position(0);

    }

    public void flipHorizontal() {
        // Flips build on the current coordinates, not on the normal orientation; reset returns to
        // the unflipped rotation.
        textureArray = TextureRotationUtil.flipHorizontal(textureArray);
        mGLTextureBuffer.put(textureArray).position(0);
    }

    public void flipVertical() {
        textureArray = TextureRotationUtil.flipVertical(textureArray);
        mGLTextureBuffer.put(textureArray).position(0);
    }

    /**
     * Perpendicular distance from (x0, y0) to the infinite line through (x1, y1) and (x2, y2).
     * Example: point (0, 1) with line (0, 0)–(2, 0) gives numerator 2 and denominator 2, so the
     * distance is 1.
     */
    public double getDistance(double x0, double y0, double x1, double y1, double x2, double y2) {
        // y - y1 = (y1-y2) / (x1-x2) * (x - x1)
        // (y1-y2)x - (x1-x2)y + x1y2 - x2y1 = 0

        double numerator = (x0 * (y1 - y2) - y0 * (x1 - x2) + x1 * y2 - x2 * y1);
        double denominator = Math.sqrt((y1 - y2) * (y1 - y2) + (x1 - x2) * (x1 - x2));
        return Math.abs(numerator) / denominator;
    }

    public ArrayList<Point> getPtArray() {
        return ptArray;
    }

    public ArrayList<Point> getPtArrayOriginal() {
        return ptArrayOriginal;
    }

    public FloatBuffer getTextureBuffer() {
        return mGLTextureBuffer;
    }


    public float getTransparency() {
        return transparency;
    }

    public void reset() {
        textureArray = TextureRotationUtil.getRotation(Rotation.NORMAL, false, false);
        mGLTextureBuffer.put(textureArray).position(0);
    }


    public void setBaseExifRotation(float baseExifRotation) {
        this.baseExifRotation = baseExifRotation;
    }

    public void setFirstPt(Point pt) {
        ptArray.set(0, pt);
        // Both lists hold the same Point object, so moving it in place through setTranslation also
        // moves the ptArrayOriginal entry.
        ptArrayOriginal.set(0, pt);

    }

    public void setFourthPt(Point pt) {
        ptArray.set(3, pt);
        ptArrayOriginal.set(3, pt);
    }


    public void setIsBaseVideo(boolean flag) {
        isBaseVideo = flag;
    }

    public void setPt(Point pt, int index) {
        ptArray.set(index, pt);
    }

    /**
     * Rotates each corner by delta radians about the average of the four corners, and scales its
     * offset by scale. It works on the current ptArray, so repeated calls add up. Example: with
     * delta 0 and scale 2, a corner 0.1 right of the centre moves to 0.2 right.
     */
    public void setRotationAndScale(float delta, float scale, float aspect_ratio) {
        float xpoly, ypoly, xorig, yorig;
        int count = 4;
        // Average the points to find the center (xpoly, ypoly)
        xpoly = (float) ((ptArray.get(0).x + ptArray.get(1).x + ptArray.get(2).x + ptArray.get(3).x) / 4.0);
        ypoly = (float) ((ptArray.get(0).y + ptArray.get(1).y + ptArray.get(2).y + ptArray.get(3).y) / 4.0);

        for (int i = 0; i < count; i++) {
            xorig = (float) ptArray.get(i).x;
            yorig = (float) ptArray.get(i).y;

            float dx = xorig - xpoly;
            float dy = yorig - ypoly;
            Point pt;
            // This form multiplies the cross term taken from dy by aspect_ratio and divides the
            // one taken from dx. The other form, used only for a base video not rotated 90 or 270,
            // does the reverse.
            if (!isBaseVideo || baseExifRotation == 90 || baseExifRotation == 270) {
                pt = new Point((dx * (float) Math.cos(delta) - dy * (float) Math.sin(delta) * aspect_ratio) * scale + xpoly,
                        (dx * (float) Math.sin(delta) / aspect_ratio + dy * (float) Math.cos(delta)) * scale + ypoly);
            } else {
                pt = new Point((dx * (float) Math.cos(delta) - dy * (float) Math.sin(delta) / aspect_ratio) * scale + xpoly,
                        (dx * (float) Math.sin(delta) * aspect_ratio + dy * (float) Math.cos(delta)) * scale + ypoly);
            }
            ptArray.set(i, pt);
        }
    }

    public void setScale(float scale) {
        for (int i = 0; i < ptArray.size(); i++) {
        }
    }

    public void setSecondPt(Point pt) {
        ptArray.set(1, pt);
        ptArrayOriginal.set(1, pt);
    }

    public void setThirdPt(Point pt) {
        ptArray.set(2, pt);
        ptArrayOriginal.set(2, pt);
    }

    /**
     * translate the point at index, or all points when index is -1
     */
    public void setTranslation(float dx, float dy, int index) {
        float temp;
        // Remaps the drag by EXIF rotation, and the x += dy, y += dx below then applies it. A drag
        // of (0.1, 0.2) moves a point by (0.2, -0.1) at 90, by (-0.2, 0.1) at 270, and by (0.1,
        // 0.2) otherwise.
        if (baseExifRotation == 90) {
            dx = -dx;
        } else if (baseExifRotation == 270) {
            dy = -dy;
        } else {
            temp = dx;
            dx = dy;
            dy = temp;
        }

        if (index == -1) {
            for (int i = 0; i < ptArray.size(); i++) {
                Point pt = ptArray.get(i);
                pt.x = pt.x + dy;
                pt.y = pt.y + dx;
                ptArray.set(i, pt);
            }
        } else {
            Point curPt = ptArray.get(index);
            Point prevPt = null;
            Point nextPt = null;
            // Neighbours wrap around the quad: corner 0 sits between 3 and 1, and corner 3 between
            // 2 and 0.
            if (index == 0) {
                prevPt = ptArray.get(3);
                nextPt = ptArray.get(1);
            } else if (index == 1) {
                prevPt = ptArray.get(0);
                nextPt = ptArray.get(2);

            } else if (index == 2) {
                prevPt = ptArray.get(1);
                nextPt = ptArray.get(3);
            } else if (index == 3) {
                prevPt = ptArray.get(2);
                nextPt = ptArray.get(0);
            }
            double newX = curPt.x + dy;
            double newY = curPt.y + dx;
            double distance = getDistance(newX, newY, prevPt.x, prevPt.y, nextPt.x, nextPt.y);
            // The corner moves only if its new spot stays more than 0.07 from the line through its
            // two neighbours; otherwise the move is dropped.
            if (distance > 0.07) {
                curPt.x = curPt.x + dy;
                curPt.y = curPt.y + dx;
                ptArray.set(index, curPt);
            }
        }
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
    }
}
