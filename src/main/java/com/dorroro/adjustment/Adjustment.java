package com.dorroro.adjustment;

import com.dorroro.keyframes.Saveable;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

/**
 * What the Filter and Adjustments panels set, saved with the draft: the colour filter and one
 * slider value per adjustment (0 is untouched).
 */
public class Adjustment implements Saveable, Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("filter")
    private OptionsType optionsType = OptionsType.FILTER_NONE;

    @SerializedName("values")
    private Map<OptionsType, Integer> values = new EnumMap<>(OptionsType.class);

    public OptionsType getOptionsType() {
        return optionsType;
    }

    public void setOptionsType(OptionsType optionsType) {
        this.optionsType = optionsType;
    }

    public int getValue(OptionsType option) {
        Integer value = values.get(option);
        return value == null ? 0 : value;
    }

    public void setValue(OptionsType option, int value) {
        values.put(option, value);
    }

    /**
     * Adjustments are a pro feature: any slider moved off 0 makes the adjustment premium.
     */
    public boolean isPremium() {
        for (Integer value : values.values()) {
            if (value != null && value != 0) {
                return true;
            }
        }
        return false;
    }
}
