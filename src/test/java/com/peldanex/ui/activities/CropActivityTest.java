/*
 * Drives CropActivity on a 1200 by 800 bitmap handed over through WobbleApplication, with native
 * graphics so bitmaps really hold pixels. Setup finds the CropOverlayView, forces a draw after
 * each layout and runs the lifecycle; tests then click ratio buttons or send raw MotionEvents and
 * read back the crop box, through reflection on the overlay's shape manager, and the W/H size
 * text. The tick test waits for the activity to finish and compares the cropped bitmap kept by
 * WobbleApplication with the shown size.
 */
package com.peldanex.ui.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldanex.AppProcess;
import com.peldanex.R;
import com.peldanex.application.WobbleApplication;
import com.peldanex.managers.FixedRectangleShapeManager;
import com.peldanex.ui.view.CropOverlayView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Crop screen: ratios, dragging and resizing the box, and the cropped result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CropActivityTest {

    /**
     * Source bitmap size, ratio 1.5; the expected ratios and shown sizes below are derived from
     * these.
     */
    private static final int BITMAP_W = 1200, BITMAP_H = 800;
    private CropActivity activity;
    private CropOverlayView overlay;

    @Before
    public void openWithBitmap() {
        AppProcess.start();
        Bitmap source = Bitmap.createBitmap(BITMAP_W, BITMAP_H, Bitmap.Config.ARGB_8888);
        // A single uniform colour, so any crop, wherever the box lies, has this colour at its
        // centre.
        source.eraseColor(Color.rgb(40, 120, 200));
        WobbleApplication.getInstance().setCurrentBitmap(source);
        // Only create runs here, so the layout listener can be added before start, resume and
        // visible.
        ActivityController<CropActivity> controller = Robolectric.buildActivity(CropActivity.class).create();
        activity = controller.get();
        // The overlay is taken as the first child of overlap_frame; a different first child would
        // fail the cast.
        overlay = (CropOverlayView) ((LinearLayout) activity.findViewById(R.id.overlap_frame)).getChildAt(0);
        // On a device every layout pass is followed by a frame, which draws the overlay into its own
        // display list (a canvas of the overlay's size); Robolectric draws nothing by itself.
        overlay.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // Bitmap.createBitmap throws for a zero width or height, so empty layout passes are
            // skipped.
            if (overlay.getWidth() > 0 && overlay.getHeight() > 0) {
                overlay.draw(new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        });
        controller.start().postCreate(null).resume().visible();
        AppProcess.settle();
    }

    /**
     * Reads the private mFixedRectangleShapeManager and copies its current rect, so the snapshot
     * does not change when the box later moves.
     */
    private RectF box() throws Exception {
        Field f = CropOverlayView.class.getDeclaredField("mFixedRectangleShapeManager");
        f.setAccessible(true);
        return new RectF(((FixedRectangleShapeManager) f.get(overlay)).getCurrentRect());
    }

    /**
     * Right and bottom get 0.01 px of slack for float rounding; left and top must be non-negative
     * with no slack.
     */
    private void assertInside(RectF r) {
        assertTrue("box " + r + " outside " + overlay.getWidth() + "x" + overlay.getHeight(),
                r.left >= 0 && r.top >= 0 && r.right <= overlay.getWidth() + 0.01f && r.bottom <= overlay.getHeight() + 0.01f);
    }

    private int[] shownSize() {
        // The size text must match this exact spacing, such as "W  1200px     H  800px", or
        // matches() fails the test.
        Matcher m = Pattern.compile("W  (\\d+)px     H  (\\d+)px").matcher(((TextView) activity.findViewById(R.id.tvCropSize)).getText());
        assertTrue(m.matches());
        return new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
    }

    private void touch(int action, float x, float y) {
        // Down and event times are both now; each event has a single pointer and no meta state.
        long t = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /**
     * Sends steps + 1 moves, the first at the start point; for example dx 30 in 6 steps moves
     * through x + 0, 5, 10 up to 30, then lifts there.
     */
    private void drag(float fromX, float fromY, float dx, float dy, int steps) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        for (int i = 0; i <= steps; i++) {
            touch(MotionEvent.ACTION_MOVE, fromX + dx * i / steps, fromY + dy * i / steps);
        }
        touch(MotionEvent.ACTION_UP, fromX + dx, fromY + dy);
    }

    @Test
    public void opensWithTheWholeImageBoxedAtItsOwnRatio() throws Exception {
        // The overlay has the image's 1.5 ratio within 0.02, and the box covers it fully.
        assertEquals(BITMAP_W / (float) BITMAP_H, overlay.getWidth() / (float) overlay.getHeight(), 0.02f);
        RectF r = box();
        assertEquals(overlay.getWidth(), r.width(), 0.5f);
        assertEquals(overlay.getHeight(), r.height(), 0.5f);
        int[] size = shownSize();
        // The shown size maps back to the full 1200 by 800 pixels, within 2.
        assertEquals(BITMAP_W, size[0], 2);
        assertEquals(BITMAP_H, size[1], 2);
    }

    @Test
    public void eachRatioGivesABoxOfThatRatioInsideTheImage() throws Exception {
        // The ids and ratios arrays pair up by index; free mode expects the image's own 1.5, which
        // with the fill check below means the whole image.
        int[] ids = {R.id.crop16r9, R.id.cropYoutube, R.id.cropTwitter, R.id.crop9r16, R.id.cropInstaStory, R.id.crop4r3,
                R.id.crop3r4, R.id.crop2r3, R.id.crop3r2, R.id.cropFbCover, R.id.cropSquare, R.id.cropFree};
        // 820/312 is about 2.63; against the overlay's 1.5, ratios above it fill the width and
        // ratios below fill the height, so 16:9 fills the width and 9:16 the height.
        float[] ratios = {16 / 9f, 16 / 9f, 16 / 9f, 9 / 16f, 9 / 16f, 4 / 3f, 3 / 4f, 2 / 3f, 3 / 2f, 820 / 312f, 1f, BITMAP_W / (float) BITMAP_H};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            RectF r = box();
            assertEquals("ratio of " + activity.getResources().getResourceEntryName(ids[i]), ratios[i], r.width() / r.height(), 0.01f);
            assertInside(r);
            // The box fills the image along one side, centred on the other.
            assertTrue(Math.abs(r.width() - overlay.getWidth()) < 0.5f || Math.abs(r.height() - overlay.getHeight()) < 0.5f);
            int[] size = shownSize();
            // The shown pixel sizes are whole numbers, so their ratio gets a looser 0.03.
            assertEquals(ratios[i], size[0] / (float) size[1], 0.03f);
        }
    }

    @Test
    public void draggingAndResizingKeepTheBoxInside() throws Exception {
        // A 3:4 box is narrower than the 1.5 overlay, so it fills the height and has room to slide
        // sideways.
        activity.findViewById(R.id.crop3r4).performClick();
        RectF start = box();
        // Move the box far to the right: it slides until it meets the edge and stays inside.
        drag(start.centerX(), start.centerY(), overlay.getWidth(), 0, 60);
        RectF moved = box();
        assertTrue(moved.left > start.left);
        // The drag is purely horizontal, so the top stays put.
        assertEquals(start.top, moved.top, 0.01f);
        assertInside(moved);

        // Pull the top-left corner inwards: the box shrinks and keeps 3:4.
        drag(moved.left, moved.top, 30, 0, 6);
        RectF shrunk = box();
        // The box gets narrower while 3:4 holds within 0.01.
        assertTrue(shrunk.width() < moved.width());
        assertEquals(3 / 4f, shrunk.width() / shrunk.height(), 0.01f);
        // Pull the bottom-right corner far outwards: no step that leaves the image is taken.
        drag(shrunk.right, shrunk.bottom, 400, 0, 40);
        assertInside(box());
        // Each box() call reads a fresh copy of the current rect.
        assertEquals(3 / 4f, box().width() / box().height(), 0.01f);

        // Free mode: a side moves alone, and cannot pass the image's edge.
        activity.findViewById(R.id.cropFree).performClick();
        RectF free = box();
        // Grabs the top edge at its centre and moves it 40 px down in 4 steps.
        drag(free.centerX(), free.top, 0, 40, 4);
        RectF top = box();
        // The top follows by 40 within 1 px while bottom and width stay.
        assertEquals(free.top + 40, top.top, 1f);
        assertEquals(free.bottom, top.bottom, 0.01f);
        assertEquals(free.width(), top.width(), 0.01f);
        // A 400 px upward pull would carry the top past the image's edge; the box must stay
        // inside.
        drag(top.centerX(), top.top, 0, -400, 40);
        assertInside(box());
    }

    @Test
    public void aDragCancelledByTheSystemLeavesNoStepForTheNextTouch() throws Exception {
        activity.findViewById(R.id.crop3r4).performClick();
        RectF start = box();
        // This gesture goes down and moves at the centre, then is cancelled.
        touch(MotionEvent.ACTION_DOWN, start.centerX(), start.centerY());
        touch(MotionEvent.ACTION_MOVE, start.centerX(), start.centerY());
        touch(MotionEvent.ACTION_CANCEL, start.centerX(), start.centerY());
        // A new touch 40 px to the left that does not move leaves the box where it was.
        touch(MotionEvent.ACTION_DOWN, start.centerX() - 40, start.centerY());
        touch(MotionEvent.ACTION_MOVE, start.centerX() - 40, start.centerY());
        touch(MotionEvent.ACTION_UP, start.centerX() - 40, start.centerY());
        // RectF.equals compares all four edges exactly, so any offset left over from the cancelled
        // drag fails here.
        assertEquals(start, box());
    }

    @Test
    public void tickReturnsABitmapOfTheBoxSize() throws Exception {
        // A 9:16 box, moved 20 px left, with its shown size noted before ticking.
        activity.findViewById(R.id.crop9r16).performClick();
        RectF r = box();
        drag(r.centerX(), r.centerY(), -20, 0, 4);
        int[] shown = shownSize();
        activity.findViewById(R.id.btnTick).performClick();
        // Polls for up to five seconds of wall time, idling the main looper and sleeping between
        // checks, so work finishing off the test thread can post its result.
        long end = System.currentTimeMillis() + 5000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap cropped = WobbleApplication.getInstance().getCroppedBitmap();
        // The cropped bitmap has exactly the shown pixel size and still the source colour.
        assertEquals(shown[0], cropped.getWidth());
        assertEquals(shown[1], cropped.getHeight());
        assertEquals(Color.rgb(40, 120, 200), cropped.getPixel(cropped.getWidth() / 2, cropped.getHeight() / 2));
    }

    @Test
    public void cancelAndMissingBitmapCloseWithoutResult() {
        // Cancel finishes with RESULT_CANCELED.
        activity.findViewById(R.id.btnCancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // With no current bitmap a fresh CropActivity finishes at once, also with RESULT_CANCELED.
        WobbleApplication.getInstance().setCurrentBitmap(null);
        Activity empty = AppProcess.launch(new Intent(activity, CropActivity.class));
        assertTrue(empty.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
    }
}
