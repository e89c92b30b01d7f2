/*
 * Checks that a WobbleMaskView built on a live app screen starts with a smoothing radius of 7, and
 * that only progress from slider index 1 changes it, mapping progress 0..100 onto a radius of
 * 1..15.
 */
package com.peldanex.ui.view;

import static org.junit.Assert.*;

import com.peldanex.ui.activities.GenericActivity;
import com.peldanex.util.feed.Enums;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Mask brush sliders: which slider sets the border smoothing, and the 0..100 -> 1..15 rule. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MaskBrushSettingsTest {


    @Test
    public void onlySliderOneSetsSmoothingOnTheOneToFifteenScale() {
        GenericActivity activity = OverlayPickerTest.host();
        WobbleMaskView mask = new WobbleMaskView(activity, null);
        assertEquals(7, mask.getSmoothnessRadius());
        // Slider index 0 at full progress leaves the radius at its starting 7, so that slider has
        // no effect on smoothing.
        mask.onProgressUpdate(Enums.SliderType.NORMAL, 0, 100);
        assertEquals(7, mask.getSmoothnessRadius());
        mask.onProgressUpdate(Enums.SliderType.NORMAL, 1, 0);
        assertEquals(1, mask.getSmoothnessRadius());
        // The midpoint lands on 8, as a linear map gives: 1 + 50 × 14 / 100 = 8.
        mask.onProgressUpdate(Enums.SliderType.NORMAL, 1, 50);
        assertEquals(8, mask.getSmoothnessRadius());
        mask.onProgressUpdate(Enums.SliderType.NORMAL, 1, 100);
        assertEquals(15, mask.getSmoothnessRadius());
    }
}
