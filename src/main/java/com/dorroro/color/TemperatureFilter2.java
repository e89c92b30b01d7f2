/*
 * Keeps a white-balance temperature and tint as user values and uploads them, scaled, to two float
 * uniforms. bindUniforms re-sends both stored values after the lookup, so settings made before
 * binding reach the program.
 */
package com.dorroro.color;

import android.opengl.GLES20;

import com.peldanex.gl.BaseFilter;

public class TemperatureFilter2 extends Filter {
    private float temperature = 5000.0f;
    private float tint = 0.0f;

    private int temperatureLocation;
    private int tintLocation;

    public TemperatureFilter2(BaseFilter filter) {
        super(filter);
    }

    @Override
    public void bindUniforms(int programHandle) {
        super.bindUniforms(programHandle);
        temperatureLocation = GLES20.glGetUniformLocation(programHandle, "temperatureFilter");
        tintLocation = GLES20.glGetUniformLocation(programHandle, "tintFilter");
        setTemperature(temperature);
        setTint(tint);
    }

    public void setTint(float newTint) {
        tint = newTint;
        // Divides by 100, so a tint of 50 sends 0.5.
        getFilter().setFloat(tintLocation, (float)(tint / 100.0));
    }

    public void setTemperature(float newTemperature) {
        temperature = newTemperature;
        // The scale is 0.0004 per unit below 5000 and 0.00006 above it, so 5000 sends 0, 4000
        // sends -0.4 and 6000 sends 0.06.
        getFilter().setFloat(temperatureLocation, (float)((temperature - 5000.0) * (temperature < 5000.0 ? 0.0004 : 0.00006)));
    }
}
