/*
 * Builds a four-stage chain that runs in the order added: full desaturation, a soft-light blend
 * with a flat translucent color layer, a tone curve, then contrast at 1.25. The given bitmap only
 * sets the layer's size.
 */
package com.peldanex.gl.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

public class PostcardFilter extends BaseFilterGroup {
    public PostcardFilter(Bitmap bitmap) {
        BaseSaturationFilter saturationFilter = new BaseSaturationFilter(0.0F);
        BaseTwoInputFilter softLightFilter = new SoftLightBlendFilter();
        Bitmap overlayBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tempcvs = new Canvas(overlayBitmap);
        tempcvs.drawARGB(76, 178, 122, 89);
        tempcvs.drawBitmap(overlayBitmap, 0.0F, 0.0F, null);
        softLightFilter.setBitmap(overlayBitmap);
        BaseToneCurveFilter toneCurveFilter = new BaseToneCurveFilter();
        // Lifts pure black to 0.15 and caps white at 0.9, flattening the tonal range.
        toneCurveFilter.setRgbCompositeControlPoints(new PointF[]{new PointF(0.0F, 0.15F), new PointF(0.27450982F, 0.3137255F), new PointF(0.6666667F, 0.74509805F), new PointF(1.0F, 0.9F)});
        ContrastFilter contrastFilter = new ContrastFilter(1.25F);
        this.addFilter(saturationFilter);
        this.addFilter(softLightFilter);
        this.addFilter(toneCurveFilter);
        this.addFilter(contrastFilter);
    }
}
