package com.peldanex.util;

import com.peldanex.application.GLApplication;
import com.peldanex.gl.effects.VideoGroupFilter;
import com.peldanex.models.Layer;

/**
 * The editor's group filter: it records which pro features the edit uses (the last call of each
 * hook decides its feature; elements count while a premium sticker layer is present) and mirrors
 * the result into the application's pro observable, which shows the editor's pro label.
 */
public class GLVideoGroupFilter extends VideoGroupFilter {

    private boolean adjustmentPro;
    private boolean cameraFXPro;
    private boolean geometryPro;
    private boolean glitchPro;
    private boolean overlayPro;
    private boolean elementsPro;

    public GLVideoGroupFilter() {
        super();
    }

    /**
     * True while any pro feature is in use.
     */
    public boolean isPremium() {
        boolean elements = elementsPro;
        for (Layer layer : getApngLayer()) {
            elements |= layer.isPremium;
        }
        return adjustmentPro || cameraFXPro || geometryPro || glitchPro || overlayPro || elements;
    }

    private void update() {
        GLApplication.getInstance().getProObservable().set(isPremium());
    }

    @Override
    protected void handleAdjustmentProLimit(boolean premium) {
        adjustmentPro = premium;
        update();
    }

    @Override
    public void handleCameraFXProLimit(boolean premium) {
        cameraFXPro = premium;
        update();
    }

    @Override
    protected void handleElementsProLimit(boolean premium) {
        elementsPro = premium;
        update();
    }

    @Override
    public void handleGeometryProLimit(boolean premium) {
        geometryPro = premium;
        update();
    }

    @Override
    protected void handleGlitchProLimit(boolean premium) {
        glitchPro = premium;
        update();
    }

    @Override
    public void handleOverlayProLimit(boolean premium) {
        overlayPro = premium;
        update();
    }
}
