package com.peldanex.gl.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The editor's zoom: zooming out pulls a pan that would leave the image's edge back in, and keeps one that stays inside. */
public class ScaleUtilsTest {

    @Test
    public void zoomingOutPullsAnOverscrolledPanBackByTheDropInScale() {
        ScaleUtils zoom = new ScaleUtils();
        zoom.setViewDimen(1000, 1000, 1000, 1000);
        zoom.setCurrentFactor(2f);
        // at 2x the image overhangs 500 px a side; a pan of 0.8 (400 px) stays inside
        zoom.setCurrentTranslation(0.8f, 0.2f);

        // at 1.5x it overhangs 250 px: x is pulled back by 2 - 1.5, y (100 px) is kept
        zoom.setCurrentFactor(1.5f);
        assertEquals(0.3f, zoom.getScaledXTranslation(), 1e-5);
        assertEquals(0.2f, zoom.getScaledYTranslation(), 1e-5);

        // zooming in again moves nothing
        zoom.setCurrentFactor(3f);
        assertEquals(0.3f, zoom.getScaledXTranslation(), 1e-5);
        assertEquals(0.2f, zoom.getScaledYTranslation(), 1e-5);
    }
}
