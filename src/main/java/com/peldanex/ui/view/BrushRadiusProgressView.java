/*
 * Draws a preview of a brush setting on a dark rounded rectangle. In circle mode it shows a
 * horizontal bar whose thickness is twice the current radius; otherwise it shows a dashed white
 * arrow centred in the view whose length scales with a percentage. enableCircleMode switches the
 * mode, and setRadius feeds new values that the active mode reads as either a radius or a percent.
 * The static helpers size things as fractions of the screen width.
 */
package com.peldanex.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.peldanex.R;
import com.peldanex.util.Utils;

public class BrushRadiusProgressView extends View {

    private Context mContext = null;
    private Paint mRectPaint;
    private Paint mCirclePaint;
    /**
     * In circle mode this sets the bar thickness, because the stroke width is kept at twice this
     * value.
     */
    private int mRadius = 5;
    private boolean circleMode = true;
    private int mArrowLength = 5;
    private Paint mMotionStrokePaint;

    public BrushRadiusProgressView(Context context) {
        this(context, null);
    }

    public BrushRadiusProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrushRadiusProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    Path path = new Path();

    private void drawArrow(Canvas canvas, double sx, double sy, double ex, double ey) {
        // For the horizontal line that drawMotionLine passes, this angle is 0, so both head
        // strokes point back toward the start.
        float angle = (float) Math.atan2((ey - sy), (ex - sx));

        float arrowLength = Utils.dpToPx(15);
        float angleRad = (float) Math.toRadians(20);
        // here, angleRad (20 degree) is the vertex of the head of the arrow
        float tipAngle = angle + angleRad;

        // The first pass draws the stroke at angle plus 20 degrees, then tipAngle switches so the
        // second pass draws angle minus 20 degrees, giving the two sides of the head, each 15dp
        // long from the end point.
        for (int i = 0; i < 2; i++) {
            canvas.drawLine((float) ex, (float) ey, (float) (ex - (arrowLength * Math.cos(tipAngle))),
                    (float) (ey - (arrowLength * Math.sin(tipAngle))), mMotionStrokePaint);
            tipAngle = angle - angleRad;
        }
    }

    private void drawMotionLine(Canvas canvas) {
        int midX = this.getWidth() / 2;
        int midY = this.getHeight() / 2;
        // Half the arrow length, truncated; with a length of 110 the line runs from midX minus 55
        // to midX plus 55.
        int mid = (int) (mArrowLength / 2f);
        float startX = midX - mid;
        float startY = midY;
        float endX = midX + mid;
        float endY = midY;
        canvas.drawLine(startX, startY, endX, endY, mMotionStrokePaint);
        drawArrow(canvas, startX, startY, endX, endY);
        // A 4dp dot in the current circle colour marks where the motion line starts.
        canvas.drawCircle(startX, startY, Utils.dpToPx(mContext, 4), mCirclePaint);
    }

    private void init() {
        mRectPaint = new Paint();
        mRectPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mRectPaint.setStyle(Paint.Style.FILL);
        mRectPaint.setColor(mContext.getResources().getColor(R.color.black_alpha_80));
        mCirclePaint = new Paint();
        mCirclePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setStrokeWidth(mRadius * 2);
        mCirclePaint.setColor(mContext.getResources().getColor(R.color.wobble_blue_alpha_80));
        mMotionStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMotionStrokePaint.setColor(Color.argb(255, 255, 255, 255));
        mMotionStrokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mMotionStrokePaint.setStrokeWidth(2 * Utils.dpToPx(mContext, 1));
        int dash = getDashLength(mContext);
        // The dash pattern is on for dash pixels and off for a quarter of that; on a 1000px-wide
        // screen that is 20 on and 5 off.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{dash, dash / 4f}, 0);
        mMotionStrokePaint.setPathEffect(dashPathEffect);
    }

    public void enableCircleMode(boolean enable, int progressValue) {
        circleMode = enable;
        if (!enable) {
            mCirclePaint.setColor(mContext.getResources().getColor(R.color.app_theme_color));
            // Outside circle mode the progress value is read as a percent of the arrow length
            // range.
            mArrowLength = getArrowLength(mContext, progressValue);
        } else {
            mCirclePaint.setColor(mContext.getResources().getColor(R.color.wobble_blue_alpha_80));
            mCirclePaint.setStrokeWidth(mRadius * 2);
            mRadius = progressValue;
        }
    }

    public void setRadius(int radius) {
        if(circleMode )
            mRadius = radius;
        else {
            // In arrow mode radius is treated as a percent, and mRadius stays unchanged, so the
            // stroke width below keeps its previous value.
            mArrowLength = getArrowLength(mContext, radius);
        }
        mCirclePaint.setStrokeWidth(mRadius * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), 10, 10, mRectPaint);
        if(circleMode)
            canvas.drawLine(10, getHeight() / 2, getWidth() - 10, getHeight() / 2, mCirclePaint);
        else {
            drawMotionLine(canvas);
        }
    }

    public static int getCircleRadius(Context context){
        return (int) (Utils.getScreenWidth(context) * 0.025f);
    }

    public static int getArrowLength(Context context, int percent){
        int maxPx = (int) (Utils.getScreenWidth(context) * 0.20f);
        int minPx = (int) (Utils.getScreenWidth(context) * 0.02f);
        // Linear interpolation between 2% and 20% of the screen width, with percent not clamped.
        // On a 1000px screen, 0 gives 20, 50 gives 20 + 90 = 110, and 100 gives 200.
        minPx = minPx + (int) ((maxPx - minPx) * percent/ 100f);
        return minPx;
    }

    public static int getDashLength(Context context){
        return (int) (Utils.getScreenWidth(context) * 0.02f);
    }

    public static int getThresholdDistance(Context context) {
        return (int) (Utils.getScreenWidth(context) * 0.04f);
    }
}
