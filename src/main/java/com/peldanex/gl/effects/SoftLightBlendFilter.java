package com.peldanex.gl.effects;

import com.peldanex.WobbleStrings;

public class SoftLightBlendFilter extends BaseTwoInputFilter {
    public SoftLightBlendFilter() {
        // The shader source is chosen by index 43; another index loads a different program.
        super(WobbleStrings.getShaderString(43));
    }
}
