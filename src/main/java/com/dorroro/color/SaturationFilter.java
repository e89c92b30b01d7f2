/*
 * Builds the shader for the saturation types fl_5 and fl_6 and sets their defaults on top of the
 * temperature handling inherited from TemperatureFilter2. buildShader and bindUniforms add the
 * saturationFilter uniform, and applyDefaults chooses saturation and temperature by the type that
 * buildShader recorded.
 */
package com.dorroro.color;

import android.opengl.GLES20;

import com.peldanex.gl.BaseFilter;
import com.dorroro.keyframes.Saveable.OptionsType;

public class SaturationFilter extends TemperatureFilter2
{
    private int saturationLocation;

    public SaturationFilter(BaseFilter filter)
    {

        super(filter);
    }

    @Override
    public void bindUniforms(int programId)
    {
        super.bindUniforms(programId);

        saturationLocation = GLES20.glGetUniformLocation(programId, "saturationFilter");
    }

    /**
     * Runs the parent's defaults first so the values below are set last. fl_5 gets saturation 0.8
     * at 4500, fl_6 gets 1.5 at 6500, and any other type gets only the parent defaults.
     */
    @Override
    public void applyDefaults()
	{

        super.applyDefaults();
        if((filterType == OptionsType.fl_5)  )
		{
            setSaturation(0.8f);
            setTemperature(4500f);
        }
        else if((filterType == OptionsType.fl_6)  )
		{
            setSaturation(1.5f);
            setTemperature(6500f);
        }
    }

    /**
     * Needs bindUniforms to have run, since saturationLocation is stored there.
     */
    public void setSaturation(float saturation) {
        this.getFilter().setFloat(saturationLocation, saturation);
    }


    @Override
    public String buildShader(String initialShaderString, OptionsType optionsType) {
        String shaderString;
        filterType = optionsType;
        // The shader mixes grey with the colour by saturationFilter and blends that layer over the
        // original per channel, branching on 2·c < a. It then shifts the third YIQ component by
        // tintFilter · 0.05226, clamped to ±0.5226, applies a per-channel blend with warmFilter
        // and mixes it in by temperatureFilter. Example at saturation 0.8, alpha 1, grey 0.5 and
        // red 0.7: the layer red is 0.5 + 0.8 · 0.2 = 0.66, and since 1.4 is not below 1 the else
        // branch gives 1 − 2 · 0.3 · 0.34 = 0.796. Alpha is forced to 1.0 after the blend.
        shaderString = initialShaderString.replace(" uniform lowp float filterStrength;lowp vec4 filter(lowp vec4 textureColor){return textureColor;}",

                        "uniform lowp float filterStrength;" +
                        "uniform lowp float saturationFilter;" +
                        "const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);" +
                        "uniform lowp float temperatureFilter;" +
                        "uniform lowp float tintFilter;" +
                        "lowp vec4 filter(lowp vec4 textureColor){" +  "   lowp float luminance = dot(textureColor.rgb, luminanceWeighting);\n" + "       lowp vec3 greyScaleColor = vec3(luminance);" +

                "   lowp vec4 overlayer = vec4(mix(greyScaleColor, textureColor.rgb, saturationFilter), textureColor.w);" +
                "   lowp float ra;\n" +
                "   if (2.0 * textureColor.r < textureColor.a) {\n" +
                "        ra = 2.0 * overlayer.r * textureColor.r + overlayer.r * (1.0 - textureColor.a) + textureColor.r * (1.0 - overlayer.a);\n" +
                "   } else {\n" +
                "        ra = overlayer.a * textureColor.a - 2.0 * (textureColor.a - textureColor.r) * (overlayer.a - overlayer.r) + overlayer.r * (1.0 - textureColor.a) + textureColor.r * (1.0 - overlayer.a);\n" +
                "   }\n" +
                "   lowp float ga;\n" +
                "   if (2.0 * textureColor.g < textureColor.a) {\n" +
                "        ga = 2.0 * overlayer.g * textureColor.g + overlayer.g * (1.0 - textureColor.a) + textureColor.g * (1.0 - overlayer.a);\n" +
                "   } else {\n" +
                "        ga = overlayer.a * textureColor.a - 2.0 * (textureColor.a - textureColor.g) * (overlayer.a - overlayer.g) + overlayer.g * (1.0 - textureColor.a) + textureColor.g * (1.0 - overlayer.a);\n" +
                "   }\n" +
                "   lowp float ba;\n" +
                "   if (2.0 * textureColor.b < textureColor.a) {\n" +
                "      ba = 2.0 * overlayer.b * textureColor.b + overlayer.b * (1.0 - textureColor.a) + textureColor.b * (1.0 - overlayer.a);\n" +
                "   } else {\n" +
                "       ba = overlayer.a * textureColor.a - 2.0 * (textureColor.a - textureColor.b) * (overlayer.a - overlayer.b) + overlayer.b * (1.0 - textureColor.a) + textureColor.b * (1.0 - overlayer.a);\n" +
                "   }\n" +
                        "  lowp vec4 outputColor = vec4(ra, ga, ba, 1.0);\n" +
                        "   mediump vec3 yiq = RGBtoYIQ * outputColor.rgb; " +
                        "  yiq.b = clamp(yiq.b + tintFilter*0.5226*0.1, -0.5226, 0.5226);" +
                        "   lowp vec3 rgb = YIQtoRGB * yiq;" +
                        "   lowp vec3 processed = vec3("
                        + "(rgb.r < 0.5 ? (2.0 * rgb.r * warmFilter.r) : (1.0 - 2.0 * (1.0 - rgb.r) * (1.0 - warmFilter.r))),"
                        + "                                        (rgb.g < 0.5 ? (2.0 * rgb.g * warmFilter.g) : (1.0 - 2.0 * (1.0 - rgb.g) * (1.0 - warmFilter.g))),"
                        + "                                        (rgb.b < 0.5 ? (2.0 * rgb.b * warmFilter.b) : (1.0 - 2.0 * (1.0 - rgb.b) * (1.0 - warmFilter.b)))"
                        + ");"
                        + "   return vec4(mix(rgb, processed, temperatureFilter), outputColor.a);\n" +
                      "}");

        return shaderString;
    }
}
