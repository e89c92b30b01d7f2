package com.dorroro.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;

import com.dorroro.adjustment.AdjustmentFilter;
import com.dorroro.keyframes.Saveable.OptionsType;
import com.peldanex.AppProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowGLES20;

import java.util.ArrayList;
import java.util.List;

/** The adjustment shader's colour slot: each filter type swaps its own body in for the slot, declaring every uniform the filter then binds. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = FilterTest.UniformNames.class)
public class FilterTest {

    /** Records the uniform names a filter looks up. */
    @Implements(GLES20.class)
    public static class UniformNames extends ShadowGLES20 {
        static final List<String> names = new ArrayList<>();

        @Implementation
        protected static int glGetUniformLocation(int program, String name) {
            names.add(name);
            return names.size();
        }
    }

    // the slot as the code searches for it; the text around it is made up
    private static final String SLOT = " uniform lowp float filterStrength;lowp vec4 filter(lowp vec4 textureColor){return textureColor;}";
    private static final String SHADER = "HEAD" + SLOT + "TAIL";

    @Test
    public void eachTypeSwapsItsBodyIntoTheSlotAndDeclaresWhatItBinds() {
        AppProcess.start();
        AdjustmentFilter adjustment = new AdjustmentFilter(OptionsType.FILTER_NONE);
        Object[][] types = {{OptionsType.fl_1, Filter.class}, {OptionsType.fl_2, Filter.class}, {OptionsType.fl_3, Filter.class},
                {OptionsType.fl_4, Filter.class}, {OptionsType.fl_5, SaturationFilter.class}, {OptionsType.fl_6, SaturationFilter.class},
                {OptionsType.fl_7, LevelsFilter.class}, {OptionsType.fl_8, LevelsFilter.class}, {OptionsType.fl_9, TemperatureFilter.class}};
        for (Object[] type : types) {
            OptionsType option = (OptionsType) type[0];
            Filter filter = Filter.create(adjustment, option);
            assertEquals(option.name(), type[1], filter.getClass());
            String shader = filter.buildShader(SHADER, option);
            assertTrue(option.name(), shader.startsWith("HEAD") && shader.endsWith("TAIL"));
            assertFalse(option.name(), shader.contains(SLOT));

            UniformNames.names.clear();
            filter.bindUniforms(1);
            assertFalse(UniformNames.names.isEmpty());
            for (String name : UniformNames.names) {
                assertTrue(option.name() + " binds " + name, shader.contains(name));
            }
        }

        // a type with no colour body puts the slot back as it was
        assertEquals(SHADER, Filter.create(adjustment, OptionsType.FILTER_NONE).buildShader(SHADER, OptionsType.FILTER_NONE));
    }
}
