/*
 * Drives OverlayView's picker against a recording LayerHost and checks what reaches the editor
 * side when items are tapped. Each test gets these as fields: a fresh app screen from host(), a
 * fresh LayerHost, and a picker in UI_OVERLAY mode. getPopulatedView() runs before tap() so the
 * catalogue is loaded for binding. tap() creates and binds one row holder by hand, clicks it and
 * drains the main looper, so posted work and dialogs have settled before the assertions. The last
 * test builds a second picker in UI_PNG mode and works through its grouped horizontal adapter
 * instead.
 */
package com.peldanex.ui.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.peldanex.AppProcess;
import com.peldanex.R;
import com.peldanex.models.Layer;
import com.peldanex.ui.activities.GenericActivity;
import com.peldanex.ui.fragments.BaseFragment;
import com.peldanex.ui.view.stickers.Overlay;
import com.peldanex.util.adapter.HorizontalExpandableRecyclerAdapter;
import com.expandablerecyclerview.models.ExpandableGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** Blend-overlay picker (OverlayView mode 0): the catalogue from raw overlay_config, bundled items, premium items. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OverlayPickerTest {

    /** The app started as on a device, with a screen of the app (a BaseActivity) in front. */
    static GenericActivity host() {
        AppProcess.start();
        return (GenericActivity) AppProcess.launch(new Intent(RuntimeEnvironment.getApplication(), GenericActivity.class));
    }

    /** The editor's side of the picker: records what the picker hands it. */
    static class LayerHost implements OverlayView.ILayerView {
        String videoPath;
        Overlay overlay;
        /**
         * The value -1 shows that resetData was never called, since the tests compare this field
         * with a mode constant.
         */
        int resetMode = -1;

        public void resetData(int mode) { resetMode = mode; }
        /**
         * Every other callback returns null or 0 or does nothing, so only updateVideoLayer and
         * resetData leave a trace for the assertions.
         */
        public Layer getCurrentLayer() { return null; }
        public int getGlitchMode() { return 0; }
        public int getAnimationMode() { return 0; }
        public BaseFragment getFragment() { return null; }
        public void updateLayer() { }
        public void updateVideoLayer(String path, Overlay overlay) { videoPath = path; this.overlay = overlay; }
        public void updateAudio(Uri fileName, String audioId, boolean isDownloadedAudio) { }
        public String getAudioId() { return null; }
        public void pausePlaybackLayer() { }
        public void updatePNGLayer(String path, Overlay overlay) { }
    }

    private final GenericActivity activity = host();
    private final LayerHost host = new LayerHost();
    private final OverlayView picker = new OverlayView(activity, host, OverlayView.UI_OVERLAY);

    /**
     * Binding the position to a holder created against a throwaway FrameLayout parent does what
     * the RecyclerView would do for that row, without laying out a list; view type 0 is passed for
     * every row.
     */
    private void tap(int position) {
        RecyclerView.ViewHolder holder = picker.createViewHolder(new FrameLayout(activity), 0);
        picker.onBindViewHolder(position, holder);
        holder.itemView.performClick();
        // Idling the main looper runs any work the click posted, including showing a dialog,
        // before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bundledOverlayFromTheRawCatalogueBecomesTheLayer() {
        // Position 1 is the bundled item with id "1". Its path is a raw-resource URI built from
        // the package name and R.raw.olv_1, and no dialog opens for it.
        picker.getPopulatedView();
        tap(1);
        assertEquals("1", host.overlay.getId());
        assertEquals("android.resource://" + activity.getPackageName() + "/" + R.raw.olv_1, host.videoPath);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void premiumOverlayWithoutProOpensGoProSheetAndIsNotKept() {
        picker.getPopulatedView();
        // The paid item is still handed to the editor for preview, then the Go-Pro sheet shows.
        // Dismissing the sheet without buying makes the picker call resetData with its own mode,
        // because nothing had been committed before.
        tap(2);
        assertEquals("2", host.overlay.getId());  // previewed
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof GoProWarningDialog);
        assertTrue(sheet.isShowing());
        sheet.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OverlayView.UI_OVERLAY, host.resetMode);  // nothing committed before: the layer is cleared
    }

    /**
     * Builds and binds the child holder for one item of a group, as the horizontal adapter would.
     * Each call returns a new view, so a check made after re-binding reads state the adapter
     * keeps, not state left on an earlier view.
     */
    private View element(HorizontalExpandableRecyclerAdapter adapter, ExpandableGroup group, int index) {
        HorizontalExpandableRecyclerAdapter.CustomChildViewHolder holder = adapter.onCreateChildViewHolder(new FrameLayout(activity), 0);
        adapter.onBindChildViewHolder(holder, 0, group, index);
        return holder.itemView;
    }

    @Test
    public void aPaidElementInAnotherGroupLeavesTheHighlightOnTheElementPicked() {
        // In PNG mode the populated view's first child is the RecyclerView whose adapter groups
        // the catalogue; group 0 is the basic group and group 1 the premium group.
        ViewGroup strip = (ViewGroup) new OverlayView(activity, host, OverlayView.UI_PNG).getPopulatedView();
        HorizontalExpandableRecyclerAdapter adapter = (HorizontalExpandableRecyclerAdapter) ((RecyclerView) strip.getChildAt(0)).getAdapter();
        ExpandableGroup basic = adapter.getExpandableGroup(0);
        element(adapter, basic, 0).performClick();
        element(adapter, adapter.getExpandableGroup(1), 0).performClick();  // premium: Go-Pro dialog only
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Re-binding the basic element shows its viewBg highlight still visible, so the premium
        // pick that only raised the dialog did not move the selection.
        assertEquals(View.VISIBLE, element(adapter, basic, 0).findViewById(R.id.viewBg).getVisibility());
    }
}
