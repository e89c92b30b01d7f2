/*
 * Two-input filter running the multiply-blend fragment shader fetched from WobbleStrings by its
 * constant.
 */
package com.peldanex.gl.effects;

import com.peldanex.WobbleStrings;

public class MultiplyBlendFilter extends BaseTwoInputFilter {
    public MultiplyBlendFilter() {
        super(WobbleStrings.getShaderString(WobbleStrings.CONST_MULTIPLY_BLEND_FRAGMENT_SHADER));
    }
}
