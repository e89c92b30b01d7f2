/*
 * Pairs one Adjustment with the slider the panel selected, so the panel reads and writes that
 * slider's value without passing the option around; getOptionValue reads any slider, as
 * AdjustmentFilter.updateLevels does.
 */
package com.dorroro.adjustment;

import com.dorroro.keyframes.Saveable.OptionsType;

/**
 * The adjustment being edited and the slider the panel has selected.
 */
public class AdjustmentState {

    private Adjustment adjustment = new Adjustment();
    /**
     * Starts as NONE, so getSelectedValue gives 0 until a slider is chosen.
     */
    private OptionsType selectedOption = OptionsType.NONE;

    public Adjustment getAdjustment() {
        return adjustment;
    }

    public void setAdjustment(Adjustment adjustment) {
        this.adjustment = adjustment;
    }

    public OptionsType getSelectedOption() {
        return selectedOption;
    }

    public void setSelectedOption(OptionsType selectedOption) {
        this.selectedOption = selectedOption;
    }

    public int getSelectedValue() {
        return adjustment.getValue(selectedOption);
    }

    public void setSelectedValue(int value) {
        adjustment.setValue(selectedOption, value);
    }

    public int getOptionValue(OptionsType option) {
        return adjustment.getValue(option);
    }
}
