/*
 * Builds a five-stage colour look. A multiply blend with a solid-colour bitmap is followed by
 * lower saturation, gamma, a raised red floor and added contrast, in the order they are added.
 */
package com.peldanex.gl.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

/**
 * 早晨阳关的餐桌效果
 */
public class MorningFilter extends BaseFilterGroup{


    public MorningFilter(Bitmap bgBitmap) {
        BaseTwoInputFilter blendFilter = new MultiplyBlendFilter();
        // bgBitmap supplies only the width and height. The blend input is a new ARGB bitmap filled
        // with a single opaque colour.
        Bitmap solidBitmap= Bitmap.createBitmap(bgBitmap.getWidth(),bgBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(solidBitmap);
        canvas.drawARGB(0xFF, 0xFC, 0xF3, 0xD6);
        canvas.drawBitmap(solidBitmap, 0, 0, null);
        blendFilter.setBitmap(solidBitmap);

        BaseSaturationFilter saturationFilter=new BaseSaturationFilter();
        saturationFilter.setSaturation(0.7f);

        GammaFilter gammaFilter=new GammaFilter();
        gammaFilter.setGamma(0.85f);

        BaseToneCurveFilter toneCurveFilter=new BaseToneCurveFilter();
        // Red input 0 maps to 0.1, so red never drops below 0.1 of full scale.
        toneCurveFilter.setRedControlPoints(new PointF[]{
                new PointF(0.0f, 0.1f),
                new PointF(1.0f, 1.0f)
        });

        ContrastFilter contrastFilter=new ContrastFilter();
        contrastFilter.setContrast(1.2f);

        // Filters are applied in the order they are added, so the tint goes on before saturation,
        // gamma, curve and contrast.
        this.addFilter(blendFilter);
        this.addFilter(saturationFilter);
        this.addFilter(gammaFilter);
        this.addFilter(toneCurveFilter);
        this.addFilter(contrastFilter);


    }
}
