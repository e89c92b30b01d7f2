/*
 * Builds a two-stage retro look. A tone curve first reshapes the overall RGB response and then
 * each channel separately. A vignette is then applied on top of the toned image.
 */
package com.peldanex.gl.effects;

import android.graphics.PointF;

/**
 * 复古颜色调整
 */
public class LomoFilter extends BaseFilterGroup{
    public LomoFilter(){
        BaseToneCurveFilter toneCurveFilter = new BaseToneCurveFilter();
        // Each control point's coordinates are 8-bit levels divided by 255, putting them in 0..1.
        // Every curve keeps its ends fixed at (0,0) and (1,1).
        toneCurveFilter.setRgbCompositeControlPoints(new PointF[]{
                new PointF(0.0f, 0.0f),
                new PointF(46/255f,40/255f),
                new PointF(95/255f,105/255f),
                new PointF(200/255f,205/255f),
                new PointF(1.0f, 1.0f)
        });
        // The red and green curves pull the shadows down and push the highlights up. The blue
        // curve does the opposite.
        toneCurveFilter.setRedControlPoints(new PointF[]{
                new PointF(0.0f, 0.0f),
                new PointF(63/255f,46/255f),
                new PointF(190/255f,210/255f),
                new PointF(1.0f, 1.0f)
        });
        toneCurveFilter.setGreenControlPoints(new PointF[]{
                new PointF(0.0f, 0.0f),
                new PointF(70/255f,60/255f),
                new PointF(190/255f,205/255f),
                new PointF(1.0f, 1.0f)
        });
        toneCurveFilter.setBlueControlPoints(new PointF[]{
                new PointF(0.0f, 0.0f),
                new PointF(60/255f,70/255f),
                new PointF(190/255f,170/255f),
                new PointF(1.0f, 1.0f)
        });
        // The vignette is centred on the frame. The darkening begins at a distance of 0.5 from the
        // centre and is at its strongest by 0.75.
        BaseVignetteFilter vignetteFilter=new BaseVignetteFilter();
        vignetteFilter.setVignetteCenter(new PointF(0.5f,0.5f));
        vignetteFilter.setVignetteStart(0.5f);
        vignetteFilter.setVignetteEnd(0.75f);
        // Order matters: the vignette darkens the colours after the tone curve.
        addFilter(toneCurveFilter);
        addFilter(vignetteFilter);
    }

}
