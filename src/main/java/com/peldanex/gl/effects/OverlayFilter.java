/*
 * Two-input filter running the overlay-blend fragment shader fetched from WobbleStrings by its
 * constant.
 */
package com.peldanex.gl.effects;

import com.peldanex.WobbleStrings;

public class OverlayFilter extends BaseTwoInputFilter {
    public OverlayFilter() {
        super(WobbleStrings.getShaderString(WobbleStrings.CONST_OVERLAY_BLEND_FRAGMENT_SHADER));
    }
}
