/*
 * Two-input filter running the soft-light blend fragment shader fetched from WobbleStrings by its
 * constant.
 */
package com.peldanex.gl.effects;

import com.peldanex.WobbleStrings;

public class SoftLightBlendFilter extends BaseTwoInputFilter {
    public SoftLightBlendFilter() {
        super(WobbleStrings.getShaderString(WobbleStrings.CONST_SOFT_LIGHT_BLEND_FRAGMENT_SHADER));
    }
}
