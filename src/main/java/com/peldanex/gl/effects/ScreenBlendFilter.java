/*
 * Two-input filter running the screen-blend fragment shader fetched from WobbleStrings by its
 * constant.
 */
package com.peldanex.gl.effects;

import com.peldanex.WobbleStrings;

public class ScreenBlendFilter extends BaseTwoInputFilter {

    public ScreenBlendFilter() {
        super(WobbleStrings.getShaderString(WobbleStrings.CONST_SCREEN_BLEND_FRAGMENT_SHADER));
    }
}
