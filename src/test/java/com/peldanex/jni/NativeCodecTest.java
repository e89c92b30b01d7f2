/*
 * Drives the native warp and mask filters through OpenCV Mat types once the app process is up. The
 * warp tests build one OpenCVMotionFilter over a 200x100 frame: its four corners, a moving point
 * from (50,50) to (80,20) over a 30-frame loop, and the given pins. They then check the triangle
 * count, the triangle areas, the interpolation of the moving vertex and the per-pixel index map.
 * The mask test walks MotionFilter's undo and redo history by counting nonzero pixels. Each test
 * ends by calling delete() on its filter.
 */
package com.peldanex.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peldanex.AppProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

/** The native "codec" library: the Delaunay warp (OpenCVMotionFilter) and the mask history (MotionFilter). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NativeCodecTest {
    /**
     * W is the frame's width and H its height; OpenCV's Mat constructor takes rows first, so
     * frames are built as (H, W).
     */
    private static final int W = 200, H = 100;

    /** WobbleApplication loads opencv_java3 and codec as it starts. */
    @Before
    public void start() {
        AppProcess.start();
    }

    /** Set up as WobblePointsManager.getMotionFilterFor does, with the given pins and one moving point. */
    private static OpenCVMotionFilter warp(List<Point> pins) {
        OpenCVMotionFilter filter = new OpenCVMotionFilter();
        filter.setOriginalMat(new Mat(H, W, CvType.CV_8UC3));
        filter.setInitialCoordinateArray(new MatOfPoint2f(new Point(0, 0), new Point(W, 0), new Point(W, H), new Point(0, H)));
        filter.setFrameLength(30);
        filter.setImageSize(new MatOfPoint2f(new Point(W, H)));
        filter.addDynamicPointForPlay(new MatOfPoint2f(new Point(50, 50)), new MatOfPoint2f(new Point(80, 20)));
        // Pins go in as static points, which stay fixed while the single dynamic point moves.
        for (Point pin : pins) filter.addStaticPointForPlay(new MatOfPoint2f(pin));
        filter.applyPlayDelauney(0);
        return filter;
    }

    /**
     * Half the absolute cross product of edges AB and AC, for triangle t stored flat at points 3t,
     * 3t+1 and 3t+2. For example, (0,0), (200,0), (0,100) gives |200*100 - 0*0| / 2 = 10000.
     */
    private static double area(Point[] p, int t) {
        Point a = p[3 * t], b = p[3 * t + 1], c = p[3 * t + 2];
        return Math.abs((b.x - a.x) * (c.y - a.y) - (c.x - a.x) * (b.y - a.y)) / 2;
    }

    @Test
    public void triangulationCoversTheFrameAndMovesTheMovingPoint() {
        List<Point> pins = new ArrayList<>();
        pins.add(new Point(150, 50));
        OpenCVMotionFilter filter = warp(pins);
        // 6 points with 4 on the hull: 2 * 6 - 2 - 4 triangles.
        assertEquals(6, filter.getDynamicTraingleCount());

        // Frame 0 gives the rest positions. Their six areas must add up to 200*100 = 20000, the
        // whole frame.
        filter.applyDelaunayForFrame(0);
        MatOfPoint2f rest = new MatOfPoint2f();
        filter.getOriginalTriangles(rest);
        Point[] original = rest.toArray();
        // 6 triangles of 3 vertices each.
        assertEquals(18, original.length);
        double sum = 0;
        for (int t = 0; t < 6; t++) sum += area(original, t);
        assertEquals(W * H, sum, 1e-3);

        // Frame 15 is halfway through the 30-frame loop set in warp().
        filter.applyDelaunayForFrame(15);
        MatOfPoint2f moved = new MatOfPoint2f();
        filter.getDynamicTriangles(moved);
        Point[] frame = moved.toArray();
        int movedVertices = 0;
        for (int i = 0; i < original.length; i++) {
            // Vertices are compared index by index, so both calls must list the triangles in the
            // same order. Every vertex other than the moving point must come back unchanged.
            if (original[i].x == 50 && original[i].y == 50) {
                // Half way through the loop, half way from (50,50) to (80,20).
                assertEquals(65, frame[i].x, 1e-4);
                assertEquals(35, frame[i].y, 1e-4);
                movedVertices++;
            } else {
                assertEquals(original[i], frame[i]);
            }
        }
        // This stops the loop from passing vacuously if (50,50) never appeared as a vertex.
        assertTrue(movedVertices > 0);

        // Every pixel of the frame lies in some triangle of the index map.
        Mat map = new Mat();
        filter.getProcessedMaskMat(map, 15);
        assertEquals(W, map.cols());
        assertEquals(H, map.rows());
        Mat red = new Mat();
        Core.extractChannel(map, red, 0);
        // A zero red value would mark a pixel that no triangle claimed.
        assertEquals(W * H, Core.countNonZero(red));
        filter.delete();
    }

    @Test
    public void indexMapCarriesTriangleIndexIntoGreen() {
        List<Point> pins = new ArrayList<>();
        // The pin grid is 13 columns (x = 10 to 190, step 15) by 11 rows (y = 7 to 97, step 9),
        // which is 143 pins. x is nudged by 1 on odd rows. Together with the 4 corners and the
        // moving point, that makes 148 points.
        for (int x = 10; x < W; x += 15) for (int y = 7; y < H; y += 9) pins.add(new Point(x + (y % 2), y));
        OpenCVMotionFilter filter = warp(pins);
        int count = filter.getDynamicTraingleCount();
        assertTrue(count > 262);
        filter.applyDelaunayForFrame(0);
        MatOfPoint2f rest = new MatOfPoint2f();
        filter.getOriginalTriangles(rest);
        Point[] p = rest.toArray();
        Mat map = new Mat();
        filter.getProcessedMaskMat(map, 0);
        int[] triangles = {0, 253, 254, 262};
        // The expected colours put t+1 in red up to 255 and carry the rest into green, with alpha
        // 255. Triangle 0 gives red 1, 253 gives 254, 254 gives 255, and 262 gives 263 = 255 + 8,
        // so green is 8.
        double[][] expected = {{1, 0, 0, 255}, {254, 0, 0, 255}, {255, 0, 0, 255}, {255, 8, 0, 255}};
        for (int i = 0; i < triangles.length; i++) {
            int t = triangles[i];
            double cx = (p[3 * t].x + p[3 * t + 1].x + p[3 * t + 2].x) / 3;
            double cy = (p[3 * t].y + p[3 * t + 1].y + p[3 * t + 2].y) / 3;
            // Each triangle's centroid, rounded to a pixel, is read from the map; Mat.get takes
            // the row (y) first, then the column (x).
            assertArrayEquals("triangle " + t, expected[i], map.get((int) Math.round(cy), (int) Math.round(cx)), 0);
        }
        filter.delete();
    }

    @Test
    public void erasingAStrokeByItsStartRemovesEverySegmentAndPinsAloneAreNoMotion() {
        List<Point> pins = new ArrayList<>();
        pins.add(new Point(150, 50));
        OpenCVMotionFilter filter = warp(pins);
        int before = filter.getDynamicTraingleCount();
        // An arrow of three segments, each starting where the last one ended, as the editor adds them.
        Point[] stroke = {new Point(20, 80), new Point(40, 70), new Point(60, 80), new Point(90, 70)};
        // Each segment starts where the previous one ended, which chains the three into one
        // stroke.
        for (int i = 0; i < 3; i++) filter.addDynamicPoint(new MatOfPoint2f(stroke[i]), new MatOfPoint2f(stroke[i + 1]));
        assertTrue(filter.getDynamicTraingleCount() > before);
        // Removing by the stroke's first point alone has to bring the count back to its value
        // before the stroke was added.
        filter.removeDynamicPoint(new MatOfPoint2f(stroke[0]));
        assertEquals(before, filter.getDynamicTraingleCount());

        // Without the moving point only the corners and the pin are left: no motion.
        filter.removeDynamicPoint(new MatOfPoint2f(new Point(50, 50)));
        // With no moving point left, the filter reports zero triangles.
        assertEquals(0, filter.getDynamicTraingleCount());
        filter.delete();
    }

    @Test
    public void maskUndoAndRedoRestoreThePaintedMasks() {
        MotionFilter filter = new MotionFilter();
        filter.setOriginalMat(new Mat(H, W, CvType.CV_8UC3));
        assertFalse(filter.isUndoModeAvailable());
        Mat first = Mat.zeros(H, W, CvType.CV_8UC1);
        // The brush mask paints a 10x10 square, 100 pixels.
        first.submat(10, 20, 10, 20).setTo(new org.opencv.core.Scalar(255));
        filter.setManualBrushMask(first);
        Mat second = first.clone();
        // The second mask keeps that square and adds 10 rows by 20 columns, 200 more, for 300 in
        // all.
        second.submat(50, 60, 50, 70).setTo(new org.opencv.core.Scalar(255));
        filter.setManualEraseMask(second);
        assertTrue(filter.isUndoModeAvailable());
        assertFalse(filter.isRedoModeAvailable());

        Mat out = new Mat();
        // One undo goes back to the brush mask alone: 100 pixels.
        filter.undoFilter();
        filter.getProcessedMaskMat(out);
        assertEquals(100, Core.countNonZero(out));
        assertTrue(filter.isRedoModeAvailable());

        // Redo brings back the second mask's 300 pixels and leaves nothing further to redo.
        filter.applyRedoMode();
        filter.getProcessedMaskMat(out);
        assertEquals(300, Core.countNonZero(out));
        assertFalse(filter.isRedoModeAvailable());

        // A new stroke after an undo drops the redo state.
        filter.undoFilter();
        // Two undos empty the history down to an all-zero mask with no undo left, so the redo
        // state holds both strokes before the new brush stroke drops it.
        filter.undoFilter();
        filter.getProcessedMaskMat(out);
        assertEquals(0, Core.countNonZero(out));
        assertFalse(filter.isUndoModeAvailable());
        filter.setManualBrushMask(first);
        assertFalse(filter.isRedoModeAvailable());
        filter.delete();
    }
}
