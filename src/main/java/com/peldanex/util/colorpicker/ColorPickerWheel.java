/*
 * Draws a square color picker with a hue and saturation wheel, a brightness slider, a stroke-size
 * slider and a two-box fill or outline switch, and reports changes to an OnColorSelected listener.
 * onSizeChanged lays out every control from the view size and builds the wheel bitmap, and onDraw
 * and touch handling rely on the points and rects first set there. A touch down picks which
 * control the gesture drags (mInternalSelectionMode) or switches which color is edited
 * (mExternalSelectionMode). Each later move updates that control's color or stroke fields,
 * redraws, and sends the outline color, stroke size and fill color to the listener. Fill and
 * outline keep separate hue, saturation, brightness and marker positions.
 */
package com.peldanex.util.colorpicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.peldanex.util.Utils;

/**
 * Layout coordinates start at the view's top-left, with the wheel's bounding square at the origin;
 * mColorWheelRadius and mGapBetweenControls set the scale of every other control.
 */
public class ColorPickerWheel extends View {
    private int arrowPointerSize;
    private RectF colorPointerCoords;
    private Paint colorPointerPaint;
    private Paint colorViewPaint;
    private Path colorViewPath;
    private Paint colorWheelPaint;
    private int innerPadding;
    private Paint mBlackPaintFill;
    private Bitmap mColorWheelBitmap;
    private PointF mColorWheelCenterPoint;
    private int mColorWheelRadius;
    /**
     * Fill hue is kept as 360 minus the hue actually used, both when set from a color and when
     * read from a touch angle; every HSVToColor call subtracts it from 360 again.
     */
    private float mFillHue;
    private float mFillSat;
    /**
     * Top-left end of the fill brightness pin; its y offset from the slider top, divided by the
     * slider height, is one minus the fill brightness.
     */
    private PointF mFillValueSliderCurrentPoint;
    private RectF mFirstInnerRect;
    /**
     * A twentieth of the padded width; it sizes the slider widths, the spacing between controls
     * and the extra margin around hit areas.
     */
    private int mGapBetweenControls;
    private Paint mGrayPaint;
    private Paint mGrayPaintFill;
    /**
     * Finger position at the last down or move event; sliders move by the difference from it, so a
     * drag shifts a pin relatively instead of jumping it to the finger.
     */
    private Point mLastDrawPoint;
    private OnColorSelected mOnColorSelected;
    private RectF mOuterBoxRect;
    /**
     * Same mirrored hue convention as mFillHue.
     */
    private float mOutlineHue;
    private float mOutlineSat;
    private PointF mOutlineValueSliderCurrentPoint;
    private PointF mRadiusSliderCurrentPoint;
    private PointF mRadiusSliderStartPoint;
    private int mRadiusSliderWidth;
    private RectF mSecondInnerRect;
    private LinearGradient mValueShader;
    private Paint mValueSliderPaint;
    private PointF mValueSliderStartPoint;
    private int mValueSliderWidth;
    private Paint mWhitePaint;
    private Paint mWhitePaintFill;
    private int outerPadding;
    private Paint valuePointerPaint;
    private int valueSliderHeight;
    private Paint valueSliderPaint;
    private Path valueSliderPath;
    private int valueSliderWidth;
    private int mMinRadius = 0;
    /**
     * The stroke-size slider maps its full height onto 0 to mMaxRadius, with the top giving the
     * maximum.
     */
    private int mMaxRadius = 25;
    private int mCurrentRadius = 5;

    private int mFillColor = -1;
    private int mOutlineColor = -7829368;

    /**
     * Wheel marker for each color; replaced in onSizeChanged and moved during color drags.
     */
    private PointF mOutlineColorPoint = new PointF(0, 0);
    private PointF mFillColorPoint = new PointF(0, 0);

    private float mFillBrightness = 1.0f;
    private float mOutlineBrightness = 1.0f;

    private PointF mModeRectStartPoint = new PointF(0, 0);
    private PointF mModeRectEndPoint = new PointF(0, 0);

    private int mModeRectTotalWidth = 0;
    private int mModeRectTotalHeight = 0;

    /**
     * Which control the current drag edits; reset on every touch down.
     */
    private ControlSelectionMode mInternalSelectionMode;
    /**
     * Whether the wheel and brightness slider edit the fill or the outline color; changed only by
     * tapping the mode boxes.
     */
    private ControlSelectionMode mExternalSelectionMode;

    /**
     * HSV triple read and written only by getColor, setColor and the saved state; it is separate
     * from the fill and outline fields.
     */
    private float[] colorHSV = {0.0f, 0.0f, 1.0f};

    /**
     * Each of the three constructors starts with no active drag, the fill color being edited, and
     * the same paints from init.
     */
    public ColorPickerWheel(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        mInternalSelectionMode = ControlSelectionMode.SELECTION_NONE;
        mExternalSelectionMode = ControlSelectionMode.SELECTION_FILL;
        init();
    }

    /**
     * Renders a 2r by 2r bitmap, and does nothing once a bitmap exists. Each pixel at offset (x,
     * y) from the center gets its hue from its angle and its saturation from its distance over r,
     * with value 1; pixels outside the circle stay fully transparent. Rows run downward, so hue
     * grows clockwise on screen. Example for r = 2: the pixel at x = 1, y = 0 gets hue 0 and
     * saturation 0.5.
     */
    private void createColorWheelBitmap(int i) {
        if (this.mColorWheelBitmap == null) {
            int i2 = i * 2;
            int[] iArr = new int[(i2 * 2 * i)];
            float[] fArr = {0.0f, 0.0f, 1.0f};
            for (int i4 = -i; i4 < i; i4++) {
                int i5 = -i;
                while (i5 < i) {
                    // Row-major index: column x + r plus row y + r times the row width 2r, so the
                    // array covers exactly 4r² pixels.
                    int i6 = (i5 + i) + (i2 * (i4 + i));
                    float sqrt = (float) Math.sqrt((double) ((i5 * i5) + (i4 * i4)));
                    float f = (float) i;
                    if (sqrt > f) {
                        iArr[i6] = 0;
                    } else {
                        // atan2 returns -π to π; adding 2π maps negative angles into 0 to 2π
                        // before converting to 0 to 360 degrees.
                        double atan2 = Math.atan2(i4, i5);
                        if (atan2 < 0.0d) {
                            atan2 += 6.283185307179586d;
                        }
                        fArr[0] = (float) ((atan2 * 180.0d) / 3.141592653589793d);
                        fArr[1] = sqrt / f;
                        iArr[i6] = Color.HSVToColor(fArr);
                    }
                    i5++;
                }
            }
            this.mColorWheelBitmap = Bitmap.createBitmap(iArr, i2, i2, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Draws the active color's brightness pin as a bracket: a horizontal line across the slider
     * that overhangs a quarter slider width on each side, with vertical ticks half a slider width
     * tall at both ends. Only the pin of the color chosen by mExternalSelectionMode is drawn.
     */
    private void drawBrightnessPin(Canvas canvas) {
        switch (this.mExternalSelectionMode) {
            case SELECTION_FILL:
                canvas.drawLine((this.mFillValueSliderCurrentPoint.x - ((float) (this.mValueSliderWidth / 4))) - 0.0f, (this.mFillValueSliderCurrentPoint.y - ((float) (this.mValueSliderWidth / 4))) - 0.0f, this.mFillValueSliderCurrentPoint.x - ((float) (this.mValueSliderWidth / 4)), this.mFillValueSliderCurrentPoint.y + ((float) (this.mValueSliderWidth / 4)), this.mWhitePaint);
                canvas.drawLine((this.mFillValueSliderCurrentPoint.x - ((float) (this.mValueSliderWidth / 4))) - 0.0f, this.mFillValueSliderCurrentPoint.y, this.mFillValueSliderCurrentPoint.x + ((float) this.mValueSliderWidth) + ((float) (this.mValueSliderWidth / 4)), this.mFillValueSliderCurrentPoint.y, this.mWhitePaint);
                canvas.drawLine(this.mFillValueSliderCurrentPoint.x + ((float) this.mValueSliderWidth) + ((float) (this.mValueSliderWidth / 4)), (this.mFillValueSliderCurrentPoint.y - ((float) (this.mValueSliderWidth / 4))) - 0.0f, this.mFillValueSliderCurrentPoint.x + ((float) this.mValueSliderWidth) + ((float) (this.mValueSliderWidth / 4)), this.mFillValueSliderCurrentPoint.y + ((float) (this.mValueSliderWidth / 4)), this.mWhitePaint);
                break;
            case SELECTION_OUTLINE:
                canvas.drawLine((this.mOutlineValueSliderCurrentPoint.x - ((float) (this.mValueSliderWidth / 4))) - 0.0f, (this.mOutlineValueSliderCurrentPoint.y - ((float) (this.mValueSliderWidth / 4))) - 0.0f, this.mOutlineValueSliderCurrentPoint.x - ((float) (this.mValueSliderWidth / 4)), this.mOutlineValueSliderCurrentPoint.y + ((float) (this.mValueSliderWidth / 4)), this.mWhitePaint);
                canvas.drawLine((this.mOutlineValueSliderCurrentPoint.x - ((float) (this.mValueSliderWidth / 4))) - 0.0f, this.mOutlineValueSliderCurrentPoint.y, this.mOutlineValueSliderCurrentPoint.x + ((float) this.mValueSliderWidth) + ((float) (this.mValueSliderWidth / 4)), this.mOutlineValueSliderCurrentPoint.y, this.mWhitePaint);
                canvas.drawLine(this.mOutlineValueSliderCurrentPoint.x + ((float) this.mValueSliderWidth) + ((float) (this.mValueSliderWidth / 4)), (this.mOutlineValueSliderCurrentPoint.y - ((float) (this.mValueSliderWidth / 4))) - 0.0f, this.mOutlineValueSliderCurrentPoint.x + ((float) this.mValueSliderWidth) + ((float) (this.mValueSliderWidth / 4)), this.mOutlineValueSliderCurrentPoint.y + ((float) (this.mValueSliderWidth / 4)), this.mWhitePaint);
                break;
            default:
                break;
        }
    }

    /**
     * Marks the active color's wheel position with a filled circle of radius 15 px; the other
     * color's marker is not drawn.
     */
    private void drawSelectionCircle(Canvas canvas) {
        switch (this.mExternalSelectionMode) {
            case SELECTION_FILL:
                canvas.drawCircle(this.mFillColorPoint.x, this.mFillColorPoint.y, 15.0f, this.mWhitePaintFill);
                break;
            case SELECTION_OUTLINE:
                canvas.drawCircle(this.mOutlineColorPoint.x, this.mOutlineColorPoint.y, 15.0f, this.mWhitePaintFill);
                break;
            default:
                break;
        }
    }

    /**
     * Maps a color back to its spot on the wheel: hue in degrees becomes an angle in radians and
     * saturation scales the radius, while brightness is ignored. With screen y pointing down, the
     * angle runs clockwise, matching the bitmap. Example: hue 90, saturation 0.5, radius 180 and
     * center (180, 180) give (180, 270), straight below the center.
     */
    private PointF getCurrentPosition(int i) {
        float[] fArr = new float[3];
        Color.colorToHSV(i, fArr);
        float f = (fArr[0] * 3.1415927f) / 180.0f;
        float f2 = fArr[1];
        PointF pointF = new PointF();
        pointF.x = (float) (this.mColorWheelCenterPoint.x + (((double) (this.mColorWheelRadius * f2)) * Math.cos((double) f)));
        pointF.y = (float) (this.mColorWheelCenterPoint.y + (((double) (this.mColorWheelRadius * f2)) * Math.sin((double) f)));
        return pointF;
    }

    /**
     * Creates paints only; nothing here depends on the view size, so it can run from the
     * constructors before layout.
     */
    private void init() {
        Utils.dpToPx(getContext(), 4);
        float dpToPx = (float) Utils.dpToPx(getContext(), 2);
        this.colorPointerPaint = new Paint();
        this.colorPointerPaint.setStyle(Paint.Style.STROKE);
        this.colorPointerPaint.setStrokeWidth(2.0f);
        this.colorPointerPaint.setARGB(128, 0, 0, 0);
        this.valuePointerPaint = new Paint();
        this.valuePointerPaint.setStyle(Paint.Style.STROKE);
        this.valuePointerPaint.setStrokeWidth(2.0f);
        this.colorWheelPaint = new Paint();
        this.colorWheelPaint.setAntiAlias(true);
        this.colorWheelPaint.setDither(true);
        this.valueSliderPaint = new Paint();
        this.valueSliderPaint.setAntiAlias(true);
        this.valueSliderPaint.setDither(true);
        this.colorViewPaint = new Paint();
        this.colorViewPaint.setAntiAlias(true);
        this.colorViewPath = new Path();
        this.valueSliderPath = new Path();
        this.colorPointerCoords = new RectF();
        this.mValueSliderPaint = new Paint();
        // The white and gray outlines use a 2 dp stroke.
        this.mWhitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mWhitePaint.setColor(Color.argb(255, 255, 255, 255));
        this.mWhitePaint.setStyle(Paint.Style.STROKE);
        this.mWhitePaint.setStrokeWidth(dpToPx);
        this.mWhitePaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mWhitePaintFill.setColor(Color.argb(255, 255, 255, 255));
        this.mWhitePaintFill.setStyle(Paint.Style.FILL);
        this.mGrayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mGrayPaint.setColor(Color.argb(255, 127, 127, 127));
        this.mGrayPaint.setStyle(Paint.Style.STROKE);
        this.mGrayPaint.setStrokeWidth(dpToPx);
        this.mGrayPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mGrayPaintFill.setColor(Color.argb(255, 127, 127, 127));
        this.mGrayPaintFill.setStyle(Paint.Style.FILL);
        this.mBlackPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mBlackPaintFill.setColor(Color.argb(255, 0, 0, 0));
        this.mBlackPaintFill.setStyle(Paint.Style.FILL);
    }

    /**
     * Hit test for the wheel, widened by one control gap beyond the radius so touches just outside
     * the rim still start a color drag.
     */
    private boolean isPointInsideCircle(int i, int i2) {
        PointF pointF = this.mColorWheelCenterPoint;
        float f = pointF.x;
        float f2 = pointF.y;
        double sqrt = Math.sqrt((double) (((((float) i) - f) * (((float) i) - f)) + ((((float) i2) - f2) * (((float) i2) - f2))));
        return sqrt < ((double) (this.mColorWheelRadius + this.mGapBetweenControls));
    }

    private void setExternalMode(ControlSelectionMode controlSelectionMode) {
        this.mExternalSelectionMode = controlSelectionMode;
    }

    /**
     * Moves the active brightness pin by the vertical finger delta since mLastDrawPoint, clamps it
     * to the slider, then rebuilds the active color with the new value; x is ignored. Example:
     * radius 180 gives a 360 px slider, and a pin 90 px below the top yields brightness 1 - 90/360
     * = 0.75.
     */
    private void updateBrightness(int i, int i2) {
        switch (this.mExternalSelectionMode) {
            case SELECTION_FILL:
                PointF pointF = this.mFillValueSliderCurrentPoint;
                pointF.y += (float) (i2 - this.mLastDrawPoint.y);
                // Clamp to the top (brightness 1) and then to the bottom (brightness 0) so the
                // value stays within 0 to 1.
                if (pointF.y < this.mValueSliderStartPoint.y) {
                    this.mFillValueSliderCurrentPoint.y = this.mValueSliderStartPoint.y;
                }
                if (this.mFillValueSliderCurrentPoint.y > this.mValueSliderStartPoint.y + ((float) (this.mColorWheelRadius * 2))) {
                    this.mFillValueSliderCurrentPoint.y = this.mValueSliderStartPoint.y + ((float) (this.mColorWheelRadius * 2));
                }
                this.mFillBrightness = 1.0f - ((this.mFillValueSliderCurrentPoint.y - this.mValueSliderStartPoint.y) / ((float) (this.mColorWheelRadius * 2)));
                // Hue is stored mirrored, so 360 minus it restores the color's real hue.
                this.mFillColor = Color.HSVToColor(new float[]{360.0f - this.mFillHue, this.mFillSat, this.mFillBrightness});
                break;
            case SELECTION_OUTLINE:
                PointF pointF2 = this.mOutlineValueSliderCurrentPoint;
                pointF2.y += (float) (i2 - this.mLastDrawPoint.y);
                if (pointF2.y < this.mValueSliderStartPoint.y) {
                    this.mOutlineValueSliderCurrentPoint.y = this.mValueSliderStartPoint.y;
                }
                if (this.mOutlineValueSliderCurrentPoint.y > this.mValueSliderStartPoint.y + ((float) (this.mColorWheelRadius * 2))) {
                    this.mOutlineValueSliderCurrentPoint.y = this.mValueSliderStartPoint.y + ((float) (this.mColorWheelRadius * 2));
                }
                this.mOutlineBrightness = 1.0f - ((this.mOutlineValueSliderCurrentPoint.y - this.mValueSliderStartPoint.y) / ((float) (this.mColorWheelRadius * 2)));
                this.mOutlineColor = Color.HSVToColor(new float[]{360.0f - this.mOutlineHue, this.mOutlineSat, this.mOutlineBrightness});
                break;
            default:
                break;
        }
    }

    /**
     * Converts a touch point to hue and saturation for the active color, leaving brightness
     * unchanged. The y difference is taken as center minus touch, so the angle runs
     * counter-clockwise on screen and is itself the mirrored hue. Example: center (180, 180) and
     * touch (180, 270) give atan2(-90, 0) = -π/2, shifted to 3π/2, that is 270; 360 - 270 = 90 is
     * the real hue, matching getCurrentPosition.
     */
    private void updateCurrentColor(int i, int i2) {
        double d;
        PointF pointF = this.mColorWheelCenterPoint;
        int i3 = i - ((int) pointF.x);
        int i4 = (int) pointF.y;
        int i5 = i4 - i2;
        double atan2 = Math.atan2((double) i5, (double) i3);
        if (atan2 < 0.0d) {
            d = atan2 + 6.283185307179586d;
        } else {
            d = atan2;
        }
        float f = 1.0f;
        switch (this.mExternalSelectionMode) {
            case SELECTION_FILL:
                this.mFillHue = (((float) d) * 180.0f) / 3.1415927f;
                // Saturation is the distance from the center over the radius, so a touch exactly
                // on the rim gives 1.
                this.mFillSat = ((float) Math.sqrt((double) ((i3 * i3) + (i5 * i5)))) / ((float) this.mColorWheelRadius);
                float f2 = this.mFillSat;
                // saturation is capped at 1
                if (!(f2 > 1.0f)) {
                    f = f2;
                }
                this.mFillSat = f;
                this.mFillColor = Color.HSVToColor(new float[]{360.0f - this.mFillHue, this.mFillSat, this.mFillBrightness});
                break;
            case SELECTION_OUTLINE:
                this.mOutlineHue = (((float) d) * 180.0f) / 3.1415927f;
                this.mOutlineSat = ((float) Math.sqrt((double) ((i3 * i3) + (i5 * i5)))) / ((float) this.mColorWheelRadius);
                float f3 = this.mOutlineSat;
                if (!(f3 > 1.0f)) {
                    f = f3;
                }
                this.mOutlineSat = f;
                this.mOutlineColor = Color.HSVToColor(new float[]{360.0f - this.mOutlineHue, this.mOutlineSat, this.mOutlineBrightness});
                break;
            default:
                break;
        }
    }

    /**
     * Stores the marker position for the active color; its only caller passes points strictly
     * inside the wheel.
     */
    private void updateCurrentColorPosition(int i, int i2) {
        switch (this.mExternalSelectionMode) {
            case SELECTION_FILL:
                this.mFillColorPoint.x = (float) i;
                this.mFillColorPoint.y = (float) i2;
                break;
            case SELECTION_OUTLINE:
                this.mOutlineColorPoint.x = (float) i;
                this.mOutlineColorPoint.y = (float) i2;
                break;
            default:
                break;
        }
    }

    /**
     * Built from colorHSV alone, not from the fill or outline color.
     */
    public int getColor() {
        return Color.HSVToColor(this.colorHSV);
    }

    @Override
    @SuppressLint({"DrawAllocation"})
    protected void onDraw(Canvas canvas) {
        // Because the center is (r, r), the bitmap lands at the origin.
        canvas.drawBitmap(this.mColorWheelBitmap, this.mColorWheelCenterPoint.x - ((float) this.mColorWheelRadius), this.mColorWheelCenterPoint.y - ((float) this.mColorWheelRadius), (Paint) null);
        drawSelectionCircle(canvas);
        // The gradient is created once and spans 0 to 2r vertically in view coordinates; it lines
        // up with the slider because the slider's top is the center y minus r, which is 0.
        if (this.mValueShader == null) {
            this.mValueShader = new LinearGradient(0.0f, 0.0f, 0.0f, (float) (this.mColorWheelRadius * 2), -1, -16777216, Shader.TileMode.CLAMP);
            this.mValueSliderPaint.setShader(this.mValueShader);
        }
        canvas.drawRect(new RectF(this.mValueSliderStartPoint.x, this.mValueSliderStartPoint.y, this.mValueSliderStartPoint.x + ((float) this.mValueSliderWidth), this.mValueSliderStartPoint.y + ((float) (this.mColorWheelRadius * 2))), this.mValueSliderPaint);
        drawBrightnessPin(canvas);
        // The stroke-size slider and its round knob only appear while the outline color is edited.
        if (this.mExternalSelectionMode == ControlSelectionMode.SELECTION_OUTLINE) {
            canvas.drawRect(new RectF(this.mRadiusSliderStartPoint.x, this.mRadiusSliderStartPoint.y, this.mRadiusSliderStartPoint.x + ((float) this.mRadiusSliderWidth), this.mRadiusSliderStartPoint.y + ((float) (this.mColorWheelRadius * 2))), this.mGrayPaintFill);
            canvas.drawCircle(this.mRadiusSliderCurrentPoint.x, this.mRadiusSliderCurrentPoint.y, (float) this.mRadiusSliderWidth, this.mWhitePaintFill);
        }
        canvas.drawRect(this.mOuterBoxRect, this.mGrayPaint);
        // The box of the mode being edited is filled gray and the other box black.
        if (this.mExternalSelectionMode == ControlSelectionMode.SELECTION_FILL) {
            canvas.drawRect(this.mFirstInnerRect, this.mGrayPaintFill);
            canvas.drawRect(this.mSecondInnerRect, this.mBlackPaintFill);
        } else {
            canvas.drawRect(this.mFirstInnerRect, this.mBlackPaintFill);
            canvas.drawRect(this.mSecondInnerRect, this.mGrayPaintFill);
        }
        // Icon side is a third of the first box width, truncated, and both icons are centered in
        // their boxes. Example: a 100 px wide box gives 33 px icons inset 33.5 px horizontally.
        int width = (int) (this.mFirstInnerRect.width() / 3.0f);
        RectF rectF = this.mFirstInnerRect;
        float f = rectF.left;
        float f2 = rectF.top;
        RectF rectF2 = new RectF(f + ((rectF.width() - ((float) width)) / 2.0f), f2 + ((this.mFirstInnerRect.height() - ((float) width)) / 2.0f), f + ((this.mFirstInnerRect.width() - ((float) width)) / 2.0f) + ((float) width), f2 + ((this.mFirstInnerRect.height() - ((float) width)) / 2.0f) + ((float) width));
        RectF rectF3 = this.mSecondInnerRect;
        float f3 = rectF3.left;
        float f4 = rectF3.top;
        RectF rectF4 = new RectF(f3 + ((rectF3.width() - ((float) width)) / 2.0f), f4 + ((this.mSecondInnerRect.height() - ((float) width)) / 2.0f), f3 + ((this.mSecondInnerRect.width() - ((float) width)) / 2.0f) + ((float) width), f4 + ((this.mSecondInnerRect.height() - ((float) width)) / 2.0f) + ((float) width));
        // The fill box gets a solid white square and the outline box an outlined white square.
        canvas.drawRect(rectF2, this.mWhitePaintFill);
        canvas.drawRect(rectF4, this.mWhitePaint);
    }

    @Override
    protected void onMeasure(int i, int i2) {
        // Claims a square of the smaller offered size whatever the measure mode; offered 600 by
        // 900, it measures 600 by 600.
        int min = Math.min(MeasureSpec.getSize(i), MeasureSpec.getSize(i2));
        setMeasuredDimension(min, min);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        // Only a Bundle is unpacked, with the super state taken from its "super" entry; any other
        // Parcelable goes straight to the superclass.
        if (parcelable instanceof Bundle) {
            Bundle bundle = (Bundle) parcelable;
            this.colorHSV = bundle.getFloatArray("color");
            super.onRestoreInstanceState(bundle.getParcelable("super"));
            return;
        }
        super.onRestoreInstanceState(parcelable);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps colorHSV and the superclass state in one Bundle under the keys "color" and
        // "super", which onRestoreInstanceState reads back. Fill, outline and stroke fields are
        // not saved.
        Bundle bundle = new Bundle();
        bundle.putFloatArray("color", this.colorHSV);
        bundle.putParcelable("super", super.onSaveInstanceState());
        return bundle;
    }

    /**
     * Radius is the smaller of a third of the padded height and three tenths of the padded width.
     * Example for 600 by 600 with no padding: gap 30, radius min(200, 180) = 180, center (180,
     * 180); value slider at x 420 with width 30; stroke slider at x 570 with width 15; mode box
     * from (200, 450) to (400, 516), split at x 300.
     */
    @Override
    protected void onSizeChanged(int i, int i2, int i3, int i4) {
        super.onSizeChanged(i, i2, i3, i4);
        float paddingLeft = (float) (getPaddingLeft() + getPaddingRight());
        float paddingTop = (float) (getPaddingTop() + getPaddingBottom());
        int i5 = (int) (((float) i) - paddingLeft);
        this.mGapBetweenControls = i5 / 20;
        int i6 = (int) (((float) i2) - paddingTop);
        int i7 = i6 / 3;
        int i8 = (i5 * 3) / 10;
        if (i7 >= i8) {
            i7 = i8;
        }
        this.mColorWheelRadius = i7;
        this.mColorWheelCenterPoint = new PointF((float) this.mColorWheelRadius, (float) this.mColorWheelRadius);
        int i9 = this.mColorWheelRadius;
        this.valueSliderHeight = i9 * 2;
        createColorWheelBitmap(i9);
        // Markers are recomputed from the stored colors, so colors set before layout appear at
        // their wheel positions.
        this.mFillColorPoint = getCurrentPosition(this.mFillColor);
        this.mOutlineColorPoint = getCurrentPosition(this.mOutlineColor);
        this.mValueSliderStartPoint = new PointF((this.mColorWheelCenterPoint.x + ((float) this.mColorWheelRadius)) + ((float) (this.mGapBetweenControls * 2)), this.mColorWheelCenterPoint.y - ((float) this.mColorWheelRadius));
        this.mValueSliderWidth = this.mGapBetweenControls;
        // Pin offset is the slider height times one minus brightness, truncated to whole pixels.
        this.mFillValueSliderCurrentPoint = new PointF(this.mValueSliderStartPoint.x, this.mValueSliderStartPoint.y + ((float) ((int) (((float) (this.mColorWheelRadius * 2)) * (1.0f - this.mFillBrightness)))));
        this.mOutlineValueSliderCurrentPoint = new PointF(this.mValueSliderStartPoint.x, this.mValueSliderStartPoint.y + ((float) ((int) (((float) (this.mColorWheelRadius * 2)) * (1.0f - this.mOutlineBrightness)))));
        this.mRadiusSliderStartPoint = new PointF(this.mValueSliderStartPoint.x + ((float) this.mValueSliderWidth) + ((float) (this.mGapBetweenControls * 4)), this.mValueSliderStartPoint.y);
        this.mRadiusSliderWidth = this.mValueSliderWidth / 2;
        // The knob sits half the strip width in from its left edge (15 / 2 = 7 px) at a height of
        // (max - current) / max of the slider; for radius 180 and the defaults 25 and 5, 360 × 20
        // / 25 = 288.
        this.mRadiusSliderCurrentPoint = new PointF(this.mRadiusSliderStartPoint.x + ((float) (this.mRadiusSliderWidth / 2)), this.mRadiusSliderStartPoint.y + (((float) (this.mColorWheelRadius * 2)) * (((float) (this.mMaxRadius - this.mCurrentRadius)) / ((float) this.mMaxRadius))));
        this.mModeRectTotalWidth = i5 / 3;
        this.mModeRectTotalHeight = this.mModeRectTotalWidth / 3;
        // The mode box is a third of the padded width wide and a third of that tall, centered
        // horizontally and placed three gaps below the wheel.
        this.mModeRectStartPoint = new PointF((((float) i5) - ((float) this.mModeRectTotalWidth)) / 2.0f, this.mColorWheelCenterPoint.y + ((float) this.mColorWheelRadius) + ((float) (this.mGapBetweenControls * 3)));
        this.mModeRectEndPoint = new PointF(this.mModeRectStartPoint.x + ((float) this.mModeRectTotalWidth), this.mModeRectStartPoint.y + ((float) this.mModeRectTotalHeight));
        this.mOuterBoxRect = new RectF(this.mModeRectStartPoint.x, this.mModeRectStartPoint.y, this.mModeRectEndPoint.x, this.mModeRectEndPoint.y);
        // The left half of the mode box selects fill, the right half outline.
        this.mFirstInnerRect = new RectF(this.mOuterBoxRect.left, this.mOuterBoxRect.top, (this.mOuterBoxRect.width() / 2.0f) + this.mOuterBoxRect.left, this.mModeRectEndPoint.y);
        this.mSecondInnerRect = new RectF(this.mFirstInnerRect.right, this.mFirstInnerRect.top, (this.mOuterBoxRect.width() / 2.0f) + this.mFirstInnerRect.right, this.mModeRectEndPoint.y);
    }

    /**
     * ACTION_DOWN decides what the gesture edits and ACTION_MOVE applies it; returning true for
     * the down event keeps the rest of the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        // Any action other than ACTION_DOWN and ACTION_MOVE only returns true.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_MOVE) {
                switch (this.mInternalSelectionMode) {
                    case SELECTION_COLOR:
                        // Color is updated even outside the wheel, with saturation capped, while
                        // the marker stays at its last point inside.
                        updateCurrentColor(x, y);
                        PointF pointF = this.mColorWheelCenterPoint;
                        int i = (int) (((float) x) - pointF.x);
                        int i2 = (int) (((float) y) - pointF.y);
                        int i3 = this.mColorWheelRadius;
                        // the selection marker only follows the finger inside the wheel
                        if (i * i + i2 * i2 < i3 * i3) {
                            updateCurrentColorPosition(x, y);
                        }
                        break;
                    case SELECTION_BRIGHTNESS:
                        updateBrightness(x, y);
                        break;
                    case SELECTION_OUTLINE_RADIUS:
                        // Same relative drag and clamping as the brightness pin, then the pin
                        // height is mapped back to a stroke size and truncated. Example: on a 360
                        // px slider with the pin 288 px down, 25 × (1 - 0.8) = 5.
                        PointF pointF2 = this.mRadiusSliderCurrentPoint;
                        pointF2.y += (float) (y - this.mLastDrawPoint.y);
                        if (pointF2.y < this.mRadiusSliderStartPoint.y) {
                            this.mRadiusSliderCurrentPoint.y = this.mRadiusSliderStartPoint.y;
                        }
                        if (this.mRadiusSliderCurrentPoint.y > this.mRadiusSliderStartPoint.y + ((float) (this.mColorWheelRadius * 2))) {
                            this.mRadiusSliderCurrentPoint.y = this.mRadiusSliderStartPoint.y + ((float) (this.mColorWheelRadius * 2));
                        }
                        this.mCurrentRadius = (int) (((float) this.mMaxRadius) * (1.0f - ((this.mRadiusSliderCurrentPoint.y - this.mRadiusSliderStartPoint.y) / ((float) (this.mColorWheelRadius * 2)))));
                        break;
                    default:
                        break;
                }
                // Remembers this point so the next move's delta is measured from it.
                Point point = this.mLastDrawPoint;
                point.x = x;
                point.y = y;
                invalidate();
                // All three values are reported on every move, whichever control moved, and even
                // when none was chosen.
                OnColorSelected onColorSelected = this.mOnColorSelected;
                if (onColorSelected != null) {
                    onColorSelected.onStrokeColorSelected(this.mOutlineColor);
                    this.mOnColorSelected.onStrokeSizeChanged(this.mCurrentRadius);
                    this.mOnColorSelected.onFillColorSelected(this.mFillColor);
                }
            }
        } else {
            // Default when the touch hits no control, so later moves change no color or size.
            this.mInternalSelectionMode = ControlSelectionMode.SELECTION_NONE;
            if (isPointInsideCircle(x, y)) {
                this.mInternalSelectionMode = ControlSelectionMode.SELECTION_COLOR;
            } else {
                float f = (float) y;
                PointF pointF3 = this.mColorWheelCenterPoint;
                // Touches more than one gap below the wheel hit the mode area; choosing a mode
                // changes only mExternalSelectionMode and starts no drag.
                if (f > pointF3.y + ((float) this.mColorWheelRadius) + ((float) this.mGapBetweenControls)) {
                    // below the wheel: pick the fill/outline mode box closest to the touch
                    PointF pointF4 = new PointF(this.mFirstInnerRect.left + (this.mFirstInnerRect.width() / 2.0f), this.mFirstInnerRect.top + (this.mFirstInnerRect.height() / 2.0f));
                    PointF pointF5 = new PointF(this.mSecondInnerRect.left + (this.mSecondInnerRect.width() / 2.0f), this.mSecondInnerRect.top + (this.mSecondInnerRect.height() / 2.0f));
                    float f2 = (float) x;
                    if (((double) (((f2 - pointF4.x) * (f2 - pointF4.x)) + ((f - pointF4.y) * (f - pointF4.y)))) < ((double) (((f2 - pointF5.x) * (f2 - pointF5.x)) + ((f - pointF5.y) * (f - pointF5.y))))) {
                        setExternalMode(ControlSelectionMode.SELECTION_FILL);
                    } else {
                        setExternalMode(ControlSelectionMode.SELECTION_OUTLINE);
                    }
                } else {
                    float f3 = (float) x;
                    // Beside the wheel, columns are tested right to left: from one gap left of the
                    // stroke slider it is a stroke drag, past the wheel's right edge plus a gap it
                    // is a brightness drag, otherwise nothing. Example with the 600 px layout: x
                    // over 540 starts a stroke drag, x over 390 a brightness drag.
                    if (f3 > (this.mRadiusSliderStartPoint.x - ((float) this.mGapBetweenControls))) {
                        this.mInternalSelectionMode = ControlSelectionMode.SELECTION_OUTLINE_RADIUS;
                    } else if (f3 > pointF3.x + ((float) this.mColorWheelRadius) + ((float) this.mGapBetweenControls)) {
                        this.mInternalSelectionMode = ControlSelectionMode.SELECTION_BRIGHTNESS;
                    }
                }
            }
            // Seeds the move deltas; it must be set before any ACTION_MOVE reads it.
            this.mLastDrawPoint = new Point(x, y);
            invalidate();
        }
        return true;
    }

    /**
     * Only fills colorHSV; nothing is redrawn or reported.
     */
    public void setColor(int i) {
        Color.colorToHSV(i, this.colorHSV);
    }

    /**
     * Stores the hue mirrored to match touch input; marker and pin positions are derived from
     * these fields in onSizeChanged.
     */
    public void setFillColor(int i) {
        this.mFillColor = i;
        float[] fArr = new float[3];
        Color.colorToHSV(i, fArr);
        this.mFillHue = 360.0f - fArr[0];
        this.mFillSat = fArr[1];
        this.mFillBrightness = fArr[2];
    }

    public void setOnColorSelected(OnColorSelected onColorSelected) {
        this.mOnColorSelected = onColorSelected;
    }

    public void setOutlineColor(int i) {
        this.mOutlineColor = i;
        float[] fArr = new float[3];
        Color.colorToHSV(i, fArr);
        this.mOutlineHue = 360.0f - fArr[0];
        this.mOutlineSat = fArr[1];
        this.mOutlineBrightness = fArr[2];
    }

    /**
     * Stroke size sent to the listener; the knob position is derived from it in onSizeChanged.
     */
    public void setOutlineRadius(int i) {
        this.mCurrentRadius = i;
    }

    public ColorPickerWheel(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.mInternalSelectionMode = ControlSelectionMode.SELECTION_NONE;
        this.mExternalSelectionMode = ControlSelectionMode.SELECTION_FILL;
        init();
    }

    public ColorPickerWheel(Context context) {
        super(context);
        this.mInternalSelectionMode = ControlSelectionMode.SELECTION_NONE;
        this.mExternalSelectionMode = ControlSelectionMode.SELECTION_FILL;
        init();
    }

    /**
     * SELECTION_FILL and SELECTION_OUTLINE are the values onTouchEvent gives
     * mExternalSelectionMode, while SELECTION_NONE, SELECTION_COLOR, SELECTION_BRIGHTNESS and
     * SELECTION_OUTLINE_RADIUS are the values it gives mInternalSelectionMode.
     */
    public enum ControlSelectionMode {
        SELECTION_NONE,
        SELECTION_OUTLINE,
        SELECTION_FILL,
        SELECTION_COLOR,
        SELECTION_BRIGHTNESS,
        SELECTION_OUTLINE_RADIUS
    }

    /**
     * Called on each ACTION_MOVE with the outline color, then the stroke size, then the fill
     * color.
     */
    public interface OnColorSelected {
        void onFillColorSelected(int i);

        void onStrokeColorSelected(int i);

        void onStrokeSizeChanged(int i);
    }
}
