/*
 * Tests that drive the editor through its tool row and check the state each panel leaves on the
 * editor's group filter. open() launches EditorActivity and stores the activity and fragment in
 * fields. tool() and tapItem() then use those fields to press a tool button and click a row of the
 * panel's list. Assertions read editor.videoLayerGroupFilter. The first test also marks the user
 * as paid by passing a purchase to the billing lifecycle, then saves a draft and reopens the
 * editor from it to check that the filter state comes back.
 */
package com.peldanex.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import com.dorroro.keyframes.Saveable.OptionsType;
import com.peldanex.AppProcess;
import com.peldanex.R;
import com.peldanex.application.WobbleApplication;
import com.peldanex.dbhelper.WobbleHelper;
import com.peldanex.gl.anim.WobbleGLView;
import com.peldanex.models.AnimItem;
import com.peldanex.payment.PurchaseManager;
import com.peldanex.ui.activities.EditorActivity;
import com.peldanex.ui.fragments.EditFragment;
import com.peldanex.ui.view.customviews.UiControlTools;
import com.peldanex.util.colorpicker.TwoWaySlider;
import com.peldanex.util.enums.TouchMode;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * The editor's Filter, Adjustments, FX and Glitch panels, opened from its tool row: each sets its
 * state on the editor's group filter, which the GL view draws with; a premium FX needs pro.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EditorPanelsTest {

    /**
     * Set by open and read by tool and tapItem, so every test must call open before using either
     * helper.
     */
    private EditorActivity activity;
    private EditFragment fragment;

    /**
     * Looks up the fragment in content_frame and casts the first child of its overlap_frame to
     * EditorView; a different child there fails with a ClassCastException.
     */
    private EditorView open(Intent intent) {
        activity = (EditorActivity) AppProcess.launch(intent);
        fragment = (EditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return (EditorView) ((ViewGroup) fragment.getView().findViewById(R.id.overlap_frame)).getChildAt(0);
    }

    private EditorView open() {
        // The 320×240 photo is put on the application before launch, so the editor opens on it
        // rather than on an intent URI.
        Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 120, 40));
        WobbleApplication app = (WobbleApplication) AppProcess.start();
        app.setCurrentBitmap(photo);
        return open(new Intent(app, EditorActivity.class));
    }

    /** Taps the tool row's button for a panel. */
    private void tool(TouchMode mode) {
        // findViewWithTag matches the button whose tag equals the mode; when none matches, the
        // assertion message names the mode.
        View button = activity.getBottomToolbar().findViewWithTag(mode);
        assertNotNull(mode.name(), button);
        button.performClick();
        AppProcess.settle();
    }

    /** Binds and taps the row at position in the open panel's list. */
    private void tapItem(int position) {
        // find returns the first RecyclerView in depth-first order, so the panel's list must come
        // before any other list in the slider.
        RecyclerView list = find(fragment.getBottomToolbarSlider(), RecyclerView.class);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creating and binding a holder by hand gives a clickable row for any position without a
        // layout pass; the holder is never attached to the list.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        holder.itemView.performClick();
        AppProcess.settle();
    }

    /**
     * Depth-first: checks the view itself, then each child in index order, and returns the first
     * match.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        // Reached when neither this view nor any descendant is of the type.
        return null;
    }

    @Test
    public void eachPanelSetsItsStateOnTheEditorsFilterAndTheDraftKeepsIt() throws Exception {
        EditorView editor = open();
        WobbleGLView glView = fragment.getView().findViewById(R.id.glview);

        // Filter: row 2 is fl_7, its thumbnail an asset named after the type
        tool(TouchMode.FILTER);
        tapItem(2);
        assertEquals(OptionsType.fl_7, editor.videoLayerGroupFilter.getFilterType());
        // The GL view must draw with the very filter object the panels change, not a copy.
        assertSame(editor.videoLayerGroupFilter, glView.getFilter());
        assertNotNull(BitmapFactory.decodeStream(activity.getAssets().open("thumb/fl_7.jpg")));

        // Adjustments are pro: an unpaid user gets the go-pro alert, a paid one the slider panel
        tool(TouchMode.ADJUSTMENT);
        // Before any purchase, opening Adjustments shows the go-pro alert instead of the panel, so
        // no Contrast row exists.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(fragment.getBottomToolbarSlider().findViewWithTag(OptionsType.CONTRAST));
        // A purchase record built from JSON, passed with an OK result to onPurchasesUpdated so the
        // app sees the user as paid without a billing service.
        Purchase purchase = new Purchase("{\"productId\":\"wobble_monthly\",\"purchaseState\":0,\"purchaseToken\":\"t\",\"acknowledged\":true}", "");
        PurchaseManager.getInstance().getBillingClientLifecycle().onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(purchase));
        AppProcess.settle();
        // pick Contrast, drag the two-way slider to the right quarter (+50)
        tool(TouchMode.ADJUSTMENT);
        View contrast = fragment.getBottomToolbarSlider().findViewWithTag(OptionsType.CONTRAST);
        contrast.performClick();
        TwoWaySlider slider = fragment.getView().findViewById(R.id.twoWaySlider);
        assertEquals(View.VISIBLE, slider.getVisibility());
        // No layout pass runs, so the slider is given a width of 400 by hand. x = 300 lies halfway
        // between the centre (200) and the right end (400), hence the +50; the assertion only
        // requires more than 30.
        slider.layout(0, 0, 400, 40);
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 20, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 300, 20, 0));
        int contrastValue = editor.videoLayerGroupFilter.getAdjustmentProgress(OptionsType.CONTRAST);
        assertTrue(contrastValue > 30);
        // The row's value label must show the same number the filter holds.
        assertEquals(String.valueOf(contrastValue), ((TextView) contrast.findViewById(R.id.toolValue)).getText().toString());

        // FX: row 1 (3D1) is animation mode 13; Glitch: row 1 is glitch mode 1
        tool(TouchMode.EFFECTS);
        tapItem(1);
        assertEquals(13, editor.videoLayerGroupFilter.getAnimationMode());
        tool(TouchMode.GLITCH);
        tapItem(1);
        assertEquals(1, editor.videoLayerGroupFilter.getGlitchMode());

        // saved as a draft and reopened from it, the editor's filter holds the same state
        editor.saveDraft(null);
        AppProcess.settle();
        // get(0) is taken as the draft just saved.
        AnimItem draft = WobbleHelper.getInstance().getAllPosts(WobbleHelper.UploadType.draft).get(0);
        // With no bitmap held, the reopened editor has to load the picture from the draft's URI.
        WobbleApplication.getInstance().setCurrentBitmap(null);
        EditorView reopened = open(new Intent(activity, EditorActivity.class)
                .putExtra("IMAGE_URI", Uri.parse(draft.getContentUrl()))
                .putExtra("IMAGE_EDITED", true)
                .putExtra("POST", draft)
                .putExtra("param", false));
        // All four panel states must survive the save and reopen.
        assertEquals(OptionsType.fl_7, reopened.videoLayerGroupFilter.getFilterType());
        assertEquals(contrastValue, reopened.videoLayerGroupFilter.getAdjustmentProgress(OptionsType.CONTRAST));
        assertEquals(13, reopened.videoLayerGroupFilter.getAnimationMode());
        assertEquals(1, reopened.videoLayerGroupFilter.getGlitchMode());
    }

    @Test
    public void aPremiumFxShowsTheGoProSheetToAnUnpaidUserAndIsDroppedAfter() {
        EditorView editor = open();
        tool(TouchMode.EFFECTS);
        // 3D1 is chosen first so there is an FX for the dropped premium one to fall back to.
        tapItem(1);
        // row 2 (3D2) is premium: previewed while the sheet shows, then back to 3D1
        tapItem(2);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof GoProWarningDialog);
        assertTrue(sheet.isShowing());
        // Dismissing the sheet without buying drops the premium preview.
        sheet.dismiss();
        AppProcess.settle();
        // Mode 13 is 3D1, so the filter went back to the FX chosen before the premium one.
        assertEquals(13, editor.videoLayerGroupFilter.getAnimationMode());
    }

    @Test
    public void aPremiumFxDroppedInAReopenedPanelGoesBackToTheFxChosenBefore() {
        EditorView editor = open();
        tool(TouchMode.EFFECTS);
        tapItem(1);
        // the panel is opened again, on 3D1 (mode 13)
        tool(TouchMode.EFFECTS);
        tapItem(2);
        ShadowDialog.getLatestDialog().dismiss();
        AppProcess.settle();
        assertEquals(13, editor.videoLayerGroupFilter.getAnimationMode());
    }

    @Test
    public void theLoopPanelShowsOneRowOfItsThreeTypes() {
        open();
        tool(TouchMode.ANIMATION);
        // In the Animate panel, the TOUCH_LOOP button opens the loop types in the second slider.
        fragment.getBottomToolbarSlider().findViewWithTag(TouchMode.TOUCH_LOOP).performClick();
        AppProcess.settle();
        UiControlTools types = find(fragment.getBottomToolbarSlider2(), UiControlTools.class);
        // One row of controls, holding three type views in its parentPanel.
        assertEquals(1, types.getChildCount());
        assertEquals(3, ((ViewGroup) types.findViewById(R.id.parentPanel)).getChildCount());
    }

    @Test
    public void playingInMotionModeCoversTheAnimatePanelsButtons() {
        EditorView editor = open();
        tool(TouchMode.ANIMATION);
        // Playback starts while the Animate panel is open; the overlay view then lies over its
        // buttons.
        editor.togglePlay();
        AppProcess.settle();
        assertEquals(View.VISIBLE, fragment.getBottomToolbarSlider().findViewById(R.id.disableOverlayView).getVisibility());
    }
}
