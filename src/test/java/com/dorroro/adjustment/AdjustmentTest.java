package com.dorroro.adjustment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorroro.keyframes.Saveable.OptionsType;
import com.google.gson.Gson;
import com.peldanex.AppProcess;
import com.peldanex.application.GLApplication;
import com.peldanex.models.AnimItem;
import com.peldanex.util.GLVideoGroupFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The Filter and Adjustments panels' state on the editor's group filter, and its trip through a saved draft. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AdjustmentTest {

    @Before
    public void startApp() {
        AppProcess.start();
    }

    @Test
    public void slidersAndFilterAreKeptPerOptionAndSurviveTheDraftJson() {
        GLVideoGroupFilter filter = new GLVideoGroupFilter();
        filter.setFilterType(OptionsType.fl_7);
        filter.setAdjustmentType(OptionsType.BRIGHTNESS);
        filter.setAdjustmentProgress(40);
        filter.setAdjustmentType(OptionsType.WARMTH);
        filter.setAdjustmentProgress(-25);

        // each slider keeps its own value; the selected one is what the seek bar shows
        assertEquals(40, filter.getAdjustmentProgress(OptionsType.BRIGHTNESS));
        assertEquals(-25, filter.getAdjustmentProgress());
        assertEquals(0, filter.getAdjustmentProgress(OptionsType.CONTRAST));
        // a moved slider is a pro feature: the editor's pro label follows it
        assertTrue(filter.isPremium());
        assertTrue(GLApplication.getInstance().getProObservable().get());

        AnimItem.Metadata metadata = new AnimItem.Metadata();
        metadata.adjustment = filter.getAdjustment();
        AnimItem.Metadata reopened = new Gson().fromJson(new Gson().toJson(metadata), AnimItem.Metadata.class);

        GLVideoGroupFilter restored = new GLVideoGroupFilter();
        restored.setAdjustment(reopened.adjustment);
        assertEquals(OptionsType.fl_7, restored.getFilterType());
        assertEquals(40, restored.getAdjustmentProgress(OptionsType.BRIGHTNESS));
        assertEquals(-25, restored.getAdjustmentProgress(OptionsType.WARMTH));

        // sliders back at 0 leave no pro feature in use
        restored.setAdjustmentType(OptionsType.BRIGHTNESS);
        restored.setAdjustmentProgress(0);
        restored.setAdjustmentType(OptionsType.WARMTH);
        restored.setAdjustmentProgress(0);
        assertFalse(restored.getAdjustment().isPremium());
        assertFalse(GLApplication.getInstance().getProObservable().get());
    }
}
