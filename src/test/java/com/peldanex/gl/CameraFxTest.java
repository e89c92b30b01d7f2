/*
 * Looks up camera-FX options by name in the app's animation-mode list and feeds each option's type
 * position and premium flag into one GLVideoGroupFilter, which is reused across the calls. The
 * test then checks the mode, speed and premium flag the filter reports after each call.
 */
package com.peldanex.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peldanex.AppProcess;
import com.peldanex.application.GLApplication;
import com.peldanex.models.Options;
import com.peldanex.util.GLVideoGroupFilter;
import com.peldanex.util.OptionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** A camera-FX option selects its animation filter by position, with that filter's own speed; premium ones count as pro. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CameraFxTest {

    @Before
    public void startApp() {
        // option() reads the list through GLApplication.getInstance(), so the app process has to
        // be running before any lookup.
        AppProcess.start();
    }

    private static Options.Option option(String name) {
        // Exact, case-sensitive name match, and the first match wins; an unknown name fails the
        // test with an AssertionError carrying that name rather than returning null.
        for (Options.Option option : OptionUtils.getAnimationModes(GLApplication.getInstance()).getFilterList()) {
            if (name.equals(option.getName())) {
                return option;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void optionPositionPicksTheAnimationFilterAndItsDefaultSpeed() {
        GLVideoGroupFilter filter = new GLVideoGroupFilter();
        // FX2 is VFX3 (shift, speed 7), FX4 is VFX5 (zoom, speed 5), 3D2 is the premium VFX12 (transform, speed 1)
        Options.Option fx2 = option("FX2");
        filter.setAnimationMode(fx2.getType().getPosition(), fx2.isPremium());
        assertEquals(3, filter.getAnimationMode());
        assertEquals(7, filter.getSpeed());
        assertFalse(filter.isPremium());

        Options.Option fx4 = option("FX4");
        // The filter still holds FX2's speed of 7 here, so reading 5 shows that each
        // setAnimationMode call resets the speed to the new mode's own value.
        filter.setAnimationMode(fx4.getType().getPosition(), fx4.isPremium());
        assertEquals(5, filter.getSpeed());

        Options.Option premium = option("3D2");
        filter.setAnimationMode(premium.getType().getPosition(), premium.isPremium());
        assertEquals(12, filter.getAnimationMode());
        assertEquals(1, filter.getSpeed());
        assertTrue(filter.isPremium());
        // OptionUtils.getAnimations is expected to answer true for mode 12, the premium mode
        // reached through 3D2.
        assertTrue(OptionUtils.getAnimations(12));

        // "none" is mode 0
        filter.setAnimationMode(option(GLApplication.getInstance().getString(com.peldanex.R.string.string_none)).getType().getPosition(), false);
        // The none option is found by its localized string resource, and passing false for premium
        // clears the flag left over from 3D2.
        assertEquals(0, filter.getAnimationMode());
        assertFalse(filter.isPremium());
    }
}
