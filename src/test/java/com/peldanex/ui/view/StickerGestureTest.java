/*
 * Builds a WobbleStickerView from an attribute set inside a 1000×1000 FrameLayout. It then drives
 * touch events on the sticker's inner ZoomLayout to check placement, drag, and the push handle's
 * scale-with-rotate. layout() forces a full measure and layout pass over the whole tree. sticker()
 * runs that pass twice, because the first pass places the sticker from its attributes. Assertions
 * read the ZoomLayout's FrameLayout.LayoutParams size and margins, and its rotation.
 */
package com.peldanex.ui.view;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.peldanex.R;
import com.peldanex.ui.activities.GenericActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** WobbleStickerView: size and placement from its XML attributes, drag, and push-handle scale/rotate. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StickerGestureTest {


    /**
     * Set by sticker() and read by layout(), so layout() needs sticker() to have run first.
     */
    private FrameLayout root;

    private static MotionEvent event(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant and meta state is 0; each event is a
        // single pointer at (x, y).
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    private static void forceLayout(View v) {
        v.forceLayout();
        // forceLayout marks only the view it is called on, so the walk marks every descendant;
        // otherwise measure could reuse the children's cached sizes.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) forceLayout(((ViewGroup) v).getChildAt(i));
    }

    private void layout() {
        forceLayout(root);
        // EXACTLY 1000 on both axes gives the root a fixed 1000×1000 box, matching the child's own
        // layout params.
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1000, 1000);
    }

    private ZoomLayout sticker() {
        GenericActivity activity = OverlayPickerTest.host();
        // Pixel units keep the values free of density scaling: a 200×100 sticker at left 100, top
        // 50, with centring off so the margins come from left and stickerTop.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.imageWidth, "200px").addAttribute(R.attr.imageHeight, "100px")
                .addAttribute(R.attr.centerInParent, "false").addAttribute(R.attr.left, "100px").addAttribute(R.attr.stickerTop, "50px")
                .build();
        WobbleStickerView view = new WobbleStickerView(activity, attrs);
        root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(1000, 1000));
        layout();  // the first pass places the sticker from its attributes
        layout();
        // The ZoomLayout with id llFrameLayout is the view that moves and resizes, and every
        // assertion reads its layout params.
        return view.findViewById(R.id.llFrameLayout);
    }

    private static FrameLayout.LayoutParams params(View v) {
        return (FrameLayout.LayoutParams) v.getLayoutParams();
    }

    @Test
    public void attributesPlaceTheStickerAndDragMovesIt() {
        ZoomLayout zoom = sticker();
        assertEquals(200, params(zoom).width);
        assertEquals(100, params(zoom).height);
        assertEquals(100, params(zoom).leftMargin);
        assertEquals(50, params(zoom).topMargin);
        // A down at (10,10) then a move to (60,40) is a drag of (+50,+30). The margins go from
        // (100,50) to (150,80), and the width stays 200.
        zoom.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        zoom.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 60, 40));
        assertEquals(150, params(zoom).leftMargin);
        assertEquals(80, params(zoom).topMargin);
        assertEquals(200, params(zoom).width);
    }

    @Test
    public void pushHandleScalesAroundTheCentreAndRotates() {
        ZoomLayout zoom = sticker();
        View handle = zoom.findViewById(R.id.imGlsh);
        // Centre (200,100); the push point is (right + x, bottom + y) = (300 + x, 150 + y).
        handle.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 0));
        handle.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 50));  // twice as far from the centre
        // The push point's offset from the centre goes from (100,50) to (200,100), so both sides
        // double: 200×100 becomes 400×200.
        assertEquals(400, params(zoom).width);
        assertEquals(200, params(zoom).height);
        assertEquals(0, params(zoom).leftMargin);  // the centre stays put: 100 - (400 - 200) / 2
        assertEquals(0, params(zoom).topMargin);
        assertEquals(0f, zoom.getRotation(), 0.5f);  // raw (0,0) -> (100,50) lies on one line through the centre

        layout();  // bounds (0,0)-(400,200): same centre
        handle.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 0));  // raw (0,0) is (-200,-100) from the centre
        handle.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 300, -100));  // (100,-200): a quarter turn
        // The offsets (-200,-100) and (100,-200) have a dot product of -20000 + 20000 = 0, so they
        // are a quarter turn apart. Their cross product is positive, which is clockwise on screen.
        // The 0.5 delta allows for rounding.
        assertEquals(90f, zoom.getRotation(), 0.5f);
    }
}
