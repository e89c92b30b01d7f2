/*
 * Builds a four-stage look for one bitmap. The stages are a blue tone curve, a multiply blend with
 * a solid opaque layer of colour (246, 221, 173) that has the bitmap's size, an overall RGB tone
 * curve, and a vignette centred on the image.
 */
package com.peldanex.gl.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;

public class DailyMemoryFilter extends BaseFilterGroup {

    public DailyMemoryFilter(Bitmap bitmap){
       BaseToneCurveFilter toneCurveFilter = new BaseToneCurveFilter();
       // Blue output starts at 50/255 for black and rises linearly to 1 at white, lifting blue in
       // the shadows.
       toneCurveFilter.setBlueControlPoints(new PointF[]{new PointF(0, 50 / 255f), new PointF(255 / 255f, 1)});

        MultiplyBlendFilter blendFilter = new MultiplyBlendFilter();
        Bitmap textureBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(textureBitmap);
        int color = Color.argb(255,246,221,173);
        canvas.drawARGB(255, Color.red(color), Color.green(color), Color.blue(color));
        canvas.drawBitmap(textureBitmap, 0, 0, null);
        blendFilter.setBitmap(textureBitmap);

        BaseToneCurveFilter compositeFilter = new BaseToneCurveFilter();
        // Lifts shadows and mid-tones: input 0 maps to 35/255, 70/255 maps to 80/255, and 170/255
        // maps to 210/255, while white stays unchanged.
        compositeFilter.setRgbCompositeControlPoints(new PointF[]{new PointF(0, 35 / 255f), new PointF(70 / 255f, 80 / 255f), new PointF(170 / 255f, 210 / 255f), new PointF(1, 1)});

        BaseVignetteFilter vignetteFilter = new BaseVignetteFilter();
        vignetteFilter.setVignetteCenter(new PointF(0.5f, 0.5f));

        addFilter(toneCurveFilter);
        addFilter(blendFilter);
        addFilter(compositeFilter);
        addFilter(vignetteFilter);
    }
}
