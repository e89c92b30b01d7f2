/*
 * Chains a saturation stage and then a white-balance stage, both set from the chosen Mode. WARM
 * uses saturation 1.5 at temperature 6500, and COLD uses 0.8 at temperature 4500.
 */
package com.peldanex.gl.effects;

public class DailyKelvinFilter extends BaseFilterGroup {

    public enum Mode {
        WARM,    //暖色
        COLD,   //冷色
    }

    public DailyKelvinFilter(Mode mode){
        BaseSaturationFilter saturationFilter = new BaseSaturationFilter();
        GLWhiteBalanceFilter whiteBalanceFilter = new GLWhiteBalanceFilter();
        switch (mode) {
            case WARM:
                saturationFilter.setSaturation(1.5f);
                whiteBalanceFilter.setTemperature(6500f);
                break;
            case COLD:
                saturationFilter.setSaturation(0.8f);
                whiteBalanceFilter.setTemperature(4500f);
                break;
        }
        addFilter(saturationFilter);
        addFilter(whiteBalanceFilter);
    }
}
