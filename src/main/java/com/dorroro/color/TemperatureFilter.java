/*
 * Adds temperature and tint controls to the levels filter and builds the fl_9 shader: a tint
 * shift, a warm blend, then a levels mapping. The setters convert UI values to uniform values and
 * keep the UI values in fields, and applyDefaults re-sends those fields so each call restores the
 * last settings.
 */
package com.dorroro.color;

import android.opengl.GLES20;

import com.peldanex.gl.BaseFilter;
import com.dorroro.keyframes.Saveable.OptionsType;

public class TemperatureFilter extends LevelsFilter
{
	private int temperatureLocation;
	private int tintLocation;
	private float temperature = 4300;
	private float tint = 0f;

	public TemperatureFilter(BaseFilter filter)
	{
		super(filter);
	}

	@Override
	public void bindUniforms(int programId)
	{
		super.bindUniforms(programId);
		temperatureLocation = GLES20.glGetUniformLocation(programId, "temperatureFilter");
		tintLocation = GLES20.glGetUniformLocation(programId, "tintFilter");
	}

	@Override
	public void applyDefaults()
	{
        super.applyDefaults();

        setTemperature(temperature);
        setTint(tint);

        setAllLevels(0.0f, 0.8f, 1.0f);
    }


	public void setTemperature(float newTemperature) {

		// Converting from UI temperature values to shader values
        this.temperature = newTemperature;

        // The conversion is piecewise linear around 5000, zero there and steeper below it: 4300
        // gives 0.0004 · -700 = -0.28, and 6500 gives 0.00006 · 1500 = 0.09.
        this.getFilter().setFloat(temperatureLocation, (float)(newTemperature < 5000 ? 0.0004 *(this.temperature - 5000.0) : 0.00006 * (this.temperature - 5000.0)));
	}

	public void setTint(float newTint) {
		this.tint = newTint;
		// Divided by 100, so tint 50 sends 0.5, which the shader scales by 0.05226 before adding.
		this.getFilter().setFloat(tintLocation, (float)(this.tint / 100.0));
	}

	@Override
    public String buildShader(String initialShaderString, OptionsType optionsType) {
        String shaderString;
        filterType = optionsType;
        // After the tint and warm steps, the levels step subtracts levelMinimumFilter, clamps at
        // 0, divides by the min-to-max range, caps at 1, raises to 1 / levelMiddleFilter, and maps
        // between minOutputFilter and maxOutputFilter. For example, 0.25 with range 0 to 1 and
        // middle 0.5 gives 0.0625.
        shaderString = initialShaderString.replace(" uniform lowp float filterStrength;lowp vec4 filter(lowp vec4 textureColor){return textureColor;}",
                "uniform lowp float filterStrength;uniform mediump vec3 levelMinimumFilter;\n uniform mediump vec3 levelMiddleFilter;\n uniform mediump vec3 levelMaximumFilter;\nuniform mediump vec3 minOutputFilter;\n uniform mediump vec3 maxOutputFilter;\n \n uniform lowp float temperatureFilter;uniform lowp float tintFilter;lowp vec4 filter(lowp vec4 textureColor){   mediump vec3 yiq = RGBtoYIQ * textureColor.rgb;   yiq.b = clamp(yiq.b + tintFilter*0.5226*0.1, -0.5226, 0.5226);   lowp vec3 rgb = YIQtoRGB * yiq;   lowp vec3 processed = vec3((rgb.r < 0.5 ? (2.0 * rgb.r * warmFilter.r) : (1.0 - 2.0 * (1.0 - rgb.r) * (1.0 - warmFilter.r))),                                        (rgb.g < 0.5 ? (2.0 * rgb.g * warmFilter.g) : (1.0 - 2.0 * (1.0 - rgb.g) * (1.0 - warmFilter.g))),                                        (rgb.b < 0.5 ? (2.0 * rgb.b * warmFilter.b) : (1.0 - 2.0 * (1.0 - rgb.b) * (1.0 - warmFilter.b))));   lowp vec4 outColor = vec4(mix(rgb, processed, temperatureFilter), textureColor.a);\n    return vec4( mix(minOutputFilter, maxOutputFilter, pow(min(max(outColor.rgb -levelMinimumFilter, vec3(0.0)) / (levelMaximumFilter - levelMinimumFilter  ), vec3(1.0)), 1.0 /levelMiddleFilter)) , outColor.a);\n }");

        return shaderString;
    }
}
