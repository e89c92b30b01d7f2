package com.peldanex.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.peldanex.AppProcess;
import com.peldanex.R;
import com.peldanex.application.WobbleApplication;
import com.peldanex.dbhelper.WobbleHelper;
import com.peldanex.models.AnimItem;
import com.peldanex.ui.activities.EditorActivity;
import com.peldanex.ui.fragments.EditFragment;
import com.peldanex.util.enums.TouchMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

/**
 * The editor as EditorActivity builds it (EditFragment → WobbleFilterView → EditorView) on the app's
 * current photo: it opens, and a drawn arrow is saved as a draft.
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
        // EditFragment builds the editor 100 ms after the bitmap, and lays its overlay 150 ms later.
        activity = (EditorActivity) AppProcess.launch(new Intent(app, EditorActivity.class));
        EditFragment fragment = (EditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ViewGroup overlap = fragment.getView().findViewById(R.id.overlap_frame);
        return (EditorView) overlap.getChildAt(0);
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
        editor.setToolMode(TouchMode.TOUCH_MOTION_SEQUENCE);
        View mask = editor.getChildAt(0);
        int cx = editor.getWidth() / 2, cy = editor.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        editor.onTouch(mask, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
        for (int i = 1; i <= 10; i++) editor.onTouch(mask, MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, cx + 6 * i, cy, 0));
        editor.onTouch(mask, MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, cx + 60, cy, 0));
        AppProcess.settle();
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
        String[] path = drafts.get(0).getMetadata().getDynamicInitialPoints().split("\\|");
        assertTrue(path.length >= 2);
        String[] first = path[0].split(","), last = path[path.length - 1].split(",");
        assertEquals(160, Double.parseDouble(first[0]), 1);
        assertEquals(120, Double.parseDouble(first[1]), 1);
        assertTrue(Double.parseDouble(last[0]) > 200);
        assertEquals(120, Double.parseDouble(last[1]), 1);
    }
}
