package com.peldanex.ui.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.peldanex.AppProcess;
import com.peldanex.R;
import com.peldanex.application.WobbleApplication;
import com.peldanex.dbhelper.WobbleHelper;
import com.peldanex.models.AnimItem;
import com.peldanex.ui.activities.EditorActivity;
import com.peldanex.ui.activities.LauncherActivityTest;
import com.peldanex.ui.fragments.EditFragment;
import com.peldanex.util.enums.TouchMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The editor as EditorActivity builds it (EditFragment → WobbleFilterView → EditorView) on the app's
 * current photo: it opens, a drawn arrow is saved as a draft and reopens with it, and pins stop at
 * the triangle limit.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EditorViewTest {

    private EditorActivity activity;

    /** Opens the editor on a 320×240 photo and returns its EditorView. */
    private EditorView open() {
        Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 120, 40));
        WobbleApplication app = (WobbleApplication) AppProcess.start();
        app.setCurrentBitmap(photo);
        return open(new Intent(app, EditorActivity.class));
    }

    /** EditFragment builds the editor 100 ms after the bitmap, and lays its overlay 150 ms later. */
    private EditorView open(Intent intent) {
        activity = (EditorActivity) AppProcess.launch(intent);
        EditFragment fragment = (EditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return (EditorView) ((ViewGroup) fragment.getView().findViewById(R.id.overlap_frame)).getChildAt(0);
    }

    @Test
    public void editorActivityOpensEditorViewOnTheCurrentPhoto() {
        EditorView editor = open();
        assertNotNull(editor);
        EditFragment fragment = (EditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(fragment.getBaseFilterView() instanceof WobbleFilterView);
        // The editor holds the mask view it paints the freeze mask in, and the tool menu is in the bottom toolbar.
        assertTrue(editor.getChildAt(0) instanceof WobbleMaskView);
        assertEquals(1, activity.getBottomToolbar().getChildCount());
    }

    @Test
    public void aMotionArrowDrawnInTheEditorIsSavedAsADraft() {
        EditorView editor = open();
        drawArrow(editor);
        assertTrue(editor.isMotionPointsDrawn());

        // Home's demo drafts are there already; the save adds one more, holding the arrow's path.
        int before = WobbleHelper.getInstance().getAllPosts(WobbleHelper.UploadType.draft).size();
        final boolean[] saved = {false};
        editor.saveDraft(() -> saved[0] = true);
        for (int i = 0; i < 10 && !saved[0]; i++) AppProcess.settle();
        assertTrue(saved[0]);
        List<AnimItem> drafts = WobbleHelper.getInstance().getAllPosts(WobbleHelper.UploadType.draft);
        assertEquals(before + 1, drafts.size());
        // Newest first: a path from the photo's centre to the right, in photo pixels.
        double[] path = ends(drafts.get(0));
        assertEquals(160, path[0], 1);
        assertEquals(120, path[1], 1);
        assertTrue(path[2] > 200);
        assertEquals(120, path[3], 1);
    }

    @Test
    public void aSavedDraftReopensWithItsArrow() {
        EditorView editor = open();
        drawArrow(editor);
        editor.saveDraft(null);
        AppProcess.settle();
        AnimItem draft = WobbleHelper.getInstance().getAllPosts(WobbleHelper.UploadType.draft).get(0);

        // As home's draft list opens it: no bitmap held, the saved picture's URI and the draft.
        WobbleApplication.getInstance().setCurrentBitmap(null);
        EditorView reopened = open(new Intent(activity, EditorActivity.class)
                .putExtra("IMAGE_URI", Uri.parse(draft.getContentUrl()))
                .putExtra("IMAGE_EDITED", true)
                .putExtra("POST", draft)
                .putExtra("param", false));
        assertTrue(reopened.isMotionPointsDrawn());
        reopened.saveDraft(null);
        AppProcess.settle();
        assertArrayEquals(ends(draft), ends(WobbleHelper.getInstance().getAllPosts(WobbleHelper.UploadType.draft).get(0)), 1);
    }

    @Test
    public void aPaintedFreezeMaskComesBackWhenItsDraftIsOpenedFromHome() {
        EditorView editor = open();
        drag(editor, TouchMode.MANUAL_SELECT_MODE);
        editor.saveDraft(null);
        AppProcess.settle();
        // The draft keeps the mask inverted: painted pixels are the ones that are not white.
        AnimItem draft = WobbleHelper.getInstance().getAllPosts(WobbleHelper.UploadType.draft).get(0);
        int saved = painted(BitmapFactory.decodeFile(Uri.parse(draft.getSubContentUrl()).getPath()), true);
        assertTrue(saved > 0);

        FragmentActivity home = LauncherActivityTest.launchHome();
        ((RecyclerView) home.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        EditorView reopened = open(shadowOf(home).getNextStartedActivity());
        assertEquals(saved, painted(((WobbleMaskView) reopened.getChildAt(0)).getMaskBitmap(), false));
    }

    private static int painted(Bitmap mask, boolean inverted) {
        int[] pixels = new int[mask.getWidth() * mask.getHeight()];
        mask.getPixels(pixels, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());
        int count = 0;
        for (int pixel : pixels) if (inverted ? Color.red(pixel) < 255 : Color.red(pixel) > 0) count++;
        return count;
    }

    /** A stroke from the centre 60 px to the right in motion mode. */
    private static void drawArrow(EditorView editor) {
        drag(editor, TouchMode.TOUCH_MOTION_SEQUENCE);
    }

    private static void drag(EditorView editor, TouchMode mode) {
        editor.setToolMode(mode);
        View mask = editor.getChildAt(0);
        int cx = editor.getWidth() / 2, cy = editor.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        editor.onTouch(mask, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
        // The mask view paints the stroke into its mask as each frame is drawn.
        Canvas frame = new Canvas(Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 1; i <= 10; i++) {
            editor.onTouch(mask, MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, cx + 6 * i, cy, 0));
            mask.draw(frame);
        }
        editor.onTouch(mask, MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, cx + 60, cy, 0));
        AppProcess.settle();
    }

    /** The first and last point of a draft's motion path: x0, y0, x1, y1. */
    private static double[] ends(AnimItem draft) {
        String[] path = draft.getMetadata().getDynamicInitialPoints().split("\\|");
        assertTrue(path.length >= 2);
        String[] first = path[0].split(","), last = path[path.length - 1].split(",");
        return new double[]{Double.parseDouble(first[0]), Double.parseDouble(first[1]),
                Double.parseDouble(last[0]), Double.parseDouble(last[1])};
    }

    @Test
    public void pinsStopOnceTheWarpPassesSixHundredTriangles() {
        EditorView editor = open();
        // The limit counts the moving warp's triangles, so an arrow comes first.
        drawArrow(editor);
        editor.setToolMode(TouchMode.TOUCH_STABILIZE_SEQUENCE);
        View mask = editor.getChildAt(0);
        int cx = editor.getWidth() / 2, cy = editor.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // 19 × 19 taps, each a pin (added on the press and again on the release).
        for (int x = -90; x <= 90; x += 10) {
            for (int y = -90; y <= 90; y += 10) {
                editor.onTouch(mask, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx + x, cy + y, 0));
                editor.onTouch(mask, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, cx + x, cy + y, 0));
            }
        }
        AppProcess.settle();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        TextView message = alert.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.error_message_max_triangles), message.getText().toString());

        // Past the limit a tap adds no pin: the saved drafts hold the same pins before and after one.
        int pins = savedPins(editor);
        assertTrue(pins < 2 * 19 * 19);
        editor.onTouch(mask, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx + 95, cy + 5, 0));
        editor.onTouch(mask, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, cx + 95, cy + 5, 0));
        assertEquals(pins, savedPins(editor));
    }

    private static int savedPins(EditorView editor) {
        editor.saveDraft(null);
        AppProcess.settle();
        AnimItem draft = WobbleHelper.getInstance().getAllPosts(WobbleHelper.UploadType.draft).get(0);
        return draft.getMetadata().getStaticPoints().split("\\|").length;
    }
}
