/*
 * Shifts colour temperature and tint in one shader pass. Temperature is stored in kelvin but sent
 * as a signed offset from 5000, and tint is sent divided by 100, once, at initialization.
 */
package com.peldanex.gl.effects;

import android.opengl.GLES20;

import com.peldanex.WobbleStrings;
import com.peldanex.gl.BaseFilter;

/**
 * White balance (GPUImage's GPUImageWhiteBalanceFilter): temperature in kelvin, 5000 neutral,
 * and tint, 0 neutral.
 */
public class GLWhiteBalanceFilter extends BaseFilter {

    private int mTemperatureLocation;
    private int mTintLocation;
    private float mTemperature = 5000.0f;
    private float mTint = 0.0f;

    public GLWhiteBalanceFilter() {
        super(NO_FILTER_VERTEX_SHADER, WobbleStrings.getShaderString(WobbleStrings.CONST_WHITE_BALANCE_FRAGMENT_SHADER));
    }

    @Override
    public void onInit() {
        super.onInit();
        mTemperatureLocation = GLES20.glGetUniformLocation(getProgram(), "temperature");
        mTintLocation = GLES20.glGetUniformLocation(getProgram(), "tint");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setTemperature(mTemperature);
        // No setter changes mTint, so this sends 0 / 100 = 0.
        setFloat(mTintLocation, mTint / 100.0f);
    }

    /**
     * Below 5000 K the shift is 0.0004 per kelvin, above it 0.00006.
     */
    public void setTemperature(float temperature) {
        mTemperature = temperature;
        // Example: 4000 K gives 0.0004 * -1000 = -0.4, 6500 K gives 0.00006 * 1500 = 0.09, and
        // 5000 K gives 0.
        setFloat(mTemperatureLocation, temperature < 5000 ? 0.0004f * (temperature - 5000.0f) : 0.00006f * (temperature - 5000.0f));
    }
}
