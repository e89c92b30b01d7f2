/*
 * Tests of the Elements layer strip. OverlayEditView is built over an in-memory listener, rows are
 * bound by hand and clicked, and the listener's list and current layer are checked. The tests
 * cover selection, deletion, the premium and count limits when adding, and whether a Lottie player
 * restarts from its first frame after reset.
 */
package com.peldanex.ui.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peldanex.R;
import com.peldanex.models.Layer;
import com.peldanex.ui.activities.GenericActivity;
import com.peldanex.ui.png.PNGPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Elements layer strip (OverlayEditView): select, delete, and the add rules (at most 4, a 2nd needs premium). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ElementsLayersTest {


    /**
     * Stands in for the editor. deleteLayer returns the count before removal (2 layers → remove
     * one → 1 + 1 = 2), or 0 when the layer is absent. getLayerList hands out a copy, so the strip
     * cannot change this list through it.
     */
    static class Elements implements OverlayEditView.ElementEditListener {
        final List<Layer> layers = new ArrayList<>();
        Layer current;

        public int deleteLayer(Layer layer) { return layers.remove(layer) ? layers.size() + 1 : 0; }
        public List<Layer> getLayerList() { return new ArrayList<>(layers); }
        public void setCurrentLayer(Layer layer) { current = layer; }
    }

    private final GenericActivity activity = OverlayPickerTest.host();
    private final Elements elements = new Elements();

    private OverlayEditView strip(int layerCount) {
        // Layers are added before the strip is built, so it starts with them.
        for (int i = 0; i < layerCount; i++) elements.layers.add(Layer.createLayer(Layer.LOTTIE));
        OverlayEditView strip = new OverlayEditView(activity, null, new OverlayPickerTest.LayerHost(), elements);
        strip.getPopulatedView();
        return strip;
    }

    private View bind(OverlayEditView strip, int position) {
        // A FrameLayout parent is enough to inflate a row; this adapter's bind takes the position
        // first, then the holder.
        RecyclerView.ViewHolder holder = strip.createViewHolder(new FrameLayout(activity), strip.getItemViewType(position));
        strip.onBindViewHolder(position, holder);
        return holder.itemView;
    }

    private String latestDialogText(int id) {
        // Idling the main looper lets a posted dialog appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void tapSelectsALayerAndItsCrossDeletesIt() {
        OverlayEditView strip = strip(2);
        Layer second = elements.layers.get(1);
        bind(strip, 1).performClick();
        assertSame(second, elements.current);
        // The row is bound again after selection, so its cross shows the selected state. Only the
        // selected row's cross is visible.
        View row = bind(strip, 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgCancel).getVisibility());
        assertEquals(View.GONE, bind(strip, 0).findViewById(R.id.imgCancel).getVisibility());
        row.findViewById(R.id.imgCancel).performClick();
        assertEquals(1, elements.layers.size());
        assertFalse(elements.layers.contains(second));
    }

    @Test
    public void secondLayerNeedsPremium() {
        OverlayEditView strip = strip(1);
        // With one layer, position 1 is the trailing "+" row.
        bind(strip, 1).performClick();  // the trailing "+"
        assertEquals(activity.getString(R.string.go_premium_element_text), latestDialogText(android.R.id.message));
        // The refused add leaves the single layer in place.
        assertEquals(1, elements.layers.size());
    }

    @Test
    public void fifthLayerIsRefused() {
        OverlayEditView strip = strip(4);
        // With four layers, position 4 is the "+" row, and a fifth layer is refused.
        bind(strip, 4).performClick();
        assertEquals(activity.getString(R.string.error_max_layer_reached), latestDialogText(android.R.id.message));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aResetElementPlaysAgainFromItsFirstFrame() {
        // Native graphics mode gives real pixels, so sameAs compares frame content.
        PNGPlayer player = PNGPlayer.createPlayer(activity, "raw:lo_1", null, Layer.LOTTIE);
        // A copy, kept apart from the bitmaps later calls return, to compare later frames against.
        Bitmap first = player.getFrameAtIndex(0).copy(Bitmap.Config.ARGB_8888, false);
        for (int i = 0; i < 10; i++) player.getFrameAtIndex(0);
        // The test expects index 0 to yield a different frame after the ten calls above; reset
        // must bring the first frame back.
        assertFalse(first.sameAs(player.getFrameAtIndex(0)));
        player.reset();
        assertTrue(first.sameAs(player.getFrameAtIndex(0)));
    }
}
