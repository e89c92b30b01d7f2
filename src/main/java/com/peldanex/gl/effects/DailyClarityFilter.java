/*
 * Builds a two-stage group for one bitmap: sharpening, then a saturation boost of 1.15. The
 * platform level chooses the sharpening filter, and the unsharp-mask path scales its blur radius
 * to the bitmap and is given the bitmap itself.
 */
package com.peldanex.gl.effects;

import android.graphics.Bitmap;
import android.os.Build;

import com.peldanex.gl.BaseFilter;

import java.util.List;

public class DailyClarityFilter extends BaseFilterGroup {

    private float mClarityLevel = 1.0f;
    protected List<BaseFilter> mFilters;

    public DailyClarityFilter(Bitmap bitmap){
        // The radius is 20 × sqrt(pixels / 2,000,000), so 2,000,000 pixels give 20 and 500,000
        // pixels give 20 / sqrt(4) = 10.
        float blur_radius=20/(float)Math.sqrt(2000000.0/(float)(bitmap.getWidth()*bitmap.getHeight()));
        ContrastFilter contrastFilter = new ContrastFilter();
        contrastFilter.setContrast(1.2f);
        BaseFilter sharpFilter;
        // KitKat and older use the plain sharpen filter instead of the unsharp mask.
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT) {
            SharpenFilter sharpenFilter=new SharpenFilter();
            sharpFilter = sharpenFilter;
            sharpenFilter.setSharpness(1.25f);
        } else {
            BaseUnsharpMaskFilter unsharpMaskFilter=new BaseUnsharpMaskFilter();
            unsharpMaskFilter.setBlurRadius((int)blur_radius);
            unsharpMaskFilter.setSharpnessFactor(1.4f);
            unsharpMaskFilter.setSharpBitmap(bitmap);
            sharpFilter=unsharpMaskFilter;
        }
        BaseSaturationFilter  saturationFilter=new BaseSaturationFilter(1.15f);
        addFilter(sharpFilter);
        addFilter(saturationFilter);
    }

    public void setClarityLevel(float clarityLevel) {
        mClarityLevel = clarityLevel;
    }
}
