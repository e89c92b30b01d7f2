/*
 * Turns an effect type into a shader snippet and sets up its uniforms. create picks the class for
 * a type, and buildShader swaps a fixed pass-through filter() snippet in the shader source for the
 * type's own and records the type. Once a program is built, bindUniforms stores uniform locations,
 * and applyDefaults pushes starting values through the wrapped BaseFilter. Subclasses'
 * applyDefaults read filterType, and their setters use the stored locations, so the order is
 * buildShader, bindUniforms, then applyDefaults.
 */
package com.dorroro.color;

import android.opengl.GLES30;

import com.peldanex.gl.BaseFilter;
import com.dorroro.adjustment.AdjustmentFilter;
import com.dorroro.keyframes.Saveable.OptionsType;

public class Filter {
    protected int strengthLocation;
    protected OptionsType filterType;
    protected BaseFilter filter;

    public Filter(BaseFilter anim) {
        filter = anim;
    }


    // Saturation Filter Types
    private static boolean isSaturation(OptionsType type) {
        return type == OptionsType.fl_5 || type == OptionsType.fl_6;
    }


    // Tone Filter Types
    private static boolean isTone(OptionsType type) {
        return type == OptionsType.fl_7 || type == OptionsType.fl_8;
    }

    /**
     * Types not listed fall through to a plain Filter, whose buildShader handles fl_1 to fl_4 and
     * otherwise reinserts the pass-through snippet.
     */
    public static Filter create(AdjustmentFilter anim, OptionsType type) {

        if(isTone(type)) {
            return new LevelsFilter(anim);
        }

        if(isSaturation(type)) {
            return new SaturationFilter(anim);
        }

        if(type == OptionsType.fl_9) {
            return new TemperatureFilter(anim);
        }

        return new Filter(anim);
    }

    public String buildShader(String initialShaderString, OptionsType optionsType) {
        String shaderString;

        filterType = optionsType;

        // The search text must match the source exactly; otherwise replace leaves the shader
        // unchanged. fl_4 blends the identity matrix toward a colour matrix by (1 + sin(2s - 1)) /
        // 2, ≈ 0.92 at s = 1. fl_1 scales contrast around 0.5 by 1 + 0.4s, so 0.7 becomes 0.78 at
        // s = 1. fl_3 raises contrast by 1.15 + 0.2s, then keeps only 0.25 + 0.1s of the colour
        // over grey. fl_2 mixes toward grey by s and is fully grey at 1.
        shaderString = initialShaderString.replace(" uniform lowp float filterStrength;lowp vec4 filter(lowp vec4 textureColor){return textureColor;}", (optionsType == OptionsType.fl_4) ? " uniform lowp float filterStrength; const lowp mat4 rgba2sepia = mat4  (0.393, 0.349, 0.272, 0,\n  0.769, 0.686, 0.534, 0,\n  0.189, 0.168, 0.131, 0,\n  0,     0,     0,     1\n);lowp vec4 filter(lowp vec4 textureColor){    lowp float timeFactor = ( 1.0 + sin(filterStrength * 2.0 - 1.0 ) ) * 0.5;\n    lowp mat4 rgba2sepiaDiff = mat4( 1.0 ) + timeFactor * ( rgba2sepia - mat4( 1.0 ) );\n    return rgba2sepiaDiff * textureColor;}" :

                ((optionsType == OptionsType.fl_1) ? " uniform lowp float filterStrength; lowp vec4 filter(lowp vec4 textureColor){   lowp float contrast = 1.0 + 0.4 * filterStrength;\n" +
                        "   return vec4(((textureColor.rgb - vec3(0.5)) * contrast + vec3(0.5)), textureColor.w);}" :

                        ((optionsType == OptionsType.fl_3) ? " uniform lowp float filterStrength;  const lowp vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
                                " lowp vec4 filter(lowp vec4 textureColor){    lowp float contrastFactor = 1.15+0.2*filterStrength;    lowp float saturationFactor = 0.25+0.1*filterStrength;    lowp vec4 outColorMid =  vec4(((textureColor.rgb - vec3(0.5)) * contrastFactor + vec3(0.5)), textureColor.w);\n" +
                                "    lowp float luminance = dot(outColorMid.rgb, luminanceWeighting);\n" +
                                "    lowp vec3 greyScaleColor = vec3(luminance);\n" +
                                "    return vec4(mix(greyScaleColor, outColorMid.rgb, saturationFactor), outColorMid.w);}" :

                                ((optionsType == OptionsType.fl_2) ? " " +
                                        " uniform lowp float filterStrength;" +
                                        "  const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);" +
                                        "  lowp vec4 filter(lowp vec4 textureColor){" +
                                        "       lowp float luminance = dot(textureColor.rgb, luminanceWeighting);" +
                                        "       lowp vec3 greyScaleColor = vec3(luminance);" +
                                        "       return vec4(mix(greyScaleColor, textureColor.rgb, 1.0 - filterStrength), textureColor.w);}" : " uniform lowp float filterStrength;lowp vec4 filter(lowp vec4 textureColor){return textureColor;}")))
        );

        return shaderString;
    }


    public void bindUniforms(int programId) {
        // Strength is fixed at 1, so every shader formula chosen in buildShader runs at s = 1.
        strengthLocation = GLES30.glGetUniformLocation(programId, "filterStrength");
        this.getFilter().setFloat(strengthLocation, 1f);
    }

    public BaseFilter getFilter() {
        return filter;
    }

    public void applyDefaults() {

    }
}
