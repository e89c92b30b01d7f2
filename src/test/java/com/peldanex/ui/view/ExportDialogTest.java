/*
 * Tests of ExportDialog for a free user. Before each test, the dialog opens on a bare activity
 * with a 1920×1080 bitmap and a listener. The listener copies every onVideoExport argument into
 * the arrays. Tests drag the size or GIF sliders, check the go-premium alert that follows, then
 * press Export or Cancel. They assert what the dialog handed on, including a GIF export that
 * arrives through onVideoExport with its flag set.
 */
package com.peldanex.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.peldanex.R;
import com.peldanex.gl.anim.WobbleGLView;
import com.peldanex.ui.activities.BaseActivity;
import com.peldanex.ui.view.customviews.LockedSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Export dialog: a free user's size is held at step 2 with an upsell; Export hands the choice on. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportDialogTest {

    /**
     * An empty BaseActivity subclass that gives the dialog a real activity.
     */
    public static class Host extends BaseActivity {
    }

    /**
     * Slots: 0 fps, 1 repetition, 2 width, 3 height, 4 gifQuality, 5 densityNumerator.
     */
    private final int[] exported = new int[6];
    private final boolean[] exportedGif = {false};
    private ExportDialog dialog;

    @Before
    public void open() {
        com.peldanex.AppProcess.start();
        // The storage permission is granted up front so exporting is not stopped by a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // -1 marks that onVideoExport was never called; the cancel test relies on it.
        exported[0] = -1;
        dialog = new ExportDialog(host, new ExportDialog.OnVideoSavedListener() {
            @Override
            public void onVideoExport(WobbleGLView view, int fps, int repetition, int width, int height, int densityNumerator, boolean b, int gifQuality) {
                exported[0] = fps;
                exported[1] = repetition;
                exported[2] = width;
                exported[3] = height;
                exported[4] = gifQuality;
                exported[5] = densityNumerator;
                exportedGif[0] = b;
            }

            @Override
            public void onGifExport(WobbleGLView view, int fps, int repetition, int gifQuality) {
            }
        }, 1, Bitmap.createBitmap(1920, 1080, Bitmap.Config.ALPHA_8));
        dialog.show();
        // Idling runs posted work after show, so the sliders have a width before a drag.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the slider's thumb to its right end and lets go. */
    private static void dragToEnd(LockedSeekBar bar) {
        // The move goes to x = width, so a zero width would drag nowhere.
        assertTrue(bar.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        // Press near the left edge, move to the right end, release there.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, bar.getWidth(), 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, bar.getWidth(), 1, 0));
    }

    private void assertUpsellShown(int message) {
        Dialog alert = ShadowDialog.getLatestDialog();
        // The alert must be a new dialog, not the export dialog itself. Dismissing it lets later
        // clicks reach the export dialog.
        assertNotSame(dialog, alert);
        assertTrue(alert.isShowing());
        assertEquals(dialog.getContext().getString(message), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.dismiss();
    }

    @Test
    public void freeUserIsHeldAt720pAndExportsThatSize() {
        dragToEnd(dialog.findViewById(R.id.resolutionSeekBar));
        // The drag to the end is refused, and the premium-resolution alert explains why.
        assertUpsellShown(R.string.go_premium_increase_resolution);

        dialog.findViewById(R.id.btnExport).performClick();

        // Expected as handed on: 6 fps, 5 repetitions, and the size held at 1280×720 despite the
        // drag.
        assertEquals(6, exported[0]);
        assertEquals(5, exported[1]);
        assertEquals(1280, exported[2]);
        assertEquals(720, exported[3]);
        // densityNumerator carries the id of the checked format button, here video.
        assertEquals(R.id.btnRadioVideo, exported[5]);
        assertEquals(false, exportedGif[0]);
    }

    @Test
    public void untouchedSizeSliderExportsItsShownStep720p() {
        // Export with no drag passes on the size the slider shows, 1280×720.
        dialog.findViewById(R.id.btnExport).performClick();

        assertEquals(1280, exported[2]);
        assertEquals(720, exported[3]);
    }

    @Test
    public void gifExportTakesItsSizeFromTheHeldQualityAndPlaysOnce() {
        ((RadioButton) dialog.findViewById(R.id.btnRadioGif)).setChecked(true);
        // Checking GIF reveals its quality card; the looper is idled before the drag so the card
        // is laid out.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cardViewGif).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        dragToEnd(dialog.findViewById(R.id.gifLockedSeekBar));
        assertUpsellShown(R.string.go_premium_gif_quality_text);

        dialog.findViewById(R.id.btnExport).performClick();

        assertEquals(true, exportedGif[0]);
        // A GIF export plays once, at the held quality 3, which gives 853×480.
        assertEquals(1, exported[1]);
        assertEquals(3, exported[4]);
        assertEquals(853, exported[2]);
        assertEquals(480, exported[3]);
    }

    @Test
    public void cancelClosesTheDialogWithoutExporting() {
        dialog.findViewById(R.id.btnCancel).performClick();
        // Cancel closes the dialog and leaves the -1 marker, so onVideoExport was never called.
        assertEquals(false, dialog.isShowing());
        assertEquals(-1, exported[0]);
    }
}
