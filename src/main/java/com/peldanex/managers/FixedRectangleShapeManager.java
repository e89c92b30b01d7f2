/*
 * Keeps a crop rectangle over a view area of imageWidth by imageHeight, draws it, and reshapes it
 * from touch input. setRatio must run first: it sets the aspect ratio and centers the starting
 * rectangle, and onDraw and onTouch do nothing while mRatio is 0. onTouch picks a handle mode on
 * ACTION_DOWN, then each ACTION_MOVE passes the finger delta to getOffSetRect, which builds a
 * candidate rectangle that validateRectangle keeps or rejects. After each move and each setRatio,
 * the rectangle's size in bitmap pixels goes to the optional listener. Drawing dims the area
 * outside the rectangle, then adds thirds guidelines, the border and the corner marks.
 */
package com.peldanex.managers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.peldanex.R;
import com.peldanex.util.PaintUtil;
import com.peldanex.util.Utils;

public class FixedRectangleShapeManager {

    //Background related
    private Paint mBackgroundPaint; //This is used to show the background outside of the crop rectangle
    /**
     * View-space bounds the rectangle must stay inside; -1 until the constructor runs, and
     * setRatio replaces them when given a positive width.
     */
    private int imageWidth = -1, imageHeight = -1;
    /**
     * Zero means no ratio yet, which disables both drawing and touch handling; only a positive
     * value passed to setRatio replaces it.
     */
    private float mRatio = 0; //Aspect ratio (width / height) of the crop rectangle
    /**
     * Fraction of the fitting image side that setRatio gives the starting rectangle; 1 fills that
     * side completely.
     */
    private float rectanglePercent = 1;

    //Guidelines line related
    private Paint mGuidelinePaint;

    //Corner related
    private static final float DEFAULT_CORNER_THICKNESS_DP = PaintUtil.getCornerThickness();
    private static final float DEFAULT_CORNER_LENGTH_DP = 20;
    /**
     * Static, so each construction overwrites it for every instance; it is half the side of the
     * square hit area around each corner and the distance limit for edge hits.
     */
    private static float circleRadious = 40;

    private static final float DEFAULT_LINE_THICKNESS_DP = PaintUtil.getLineThickness();
    private static final float DEFAULT_CORNER_OFFSET_DP = (DEFAULT_CORNER_THICKNESS_DP / 2) -
            (DEFAULT_LINE_THICKNESS_DP / 2);
    /**
     * Lets each vertical corner leg run past the horizontal leg's centerline to its outer edge,
     * closing the L; with the 6 dp and 2 dp example this is 3 + 2 = 5 dp.
     */
    private static final float DEFAULT_CORNER_EXTENSION_DP = DEFAULT_CORNER_THICKNESS_DP / 2 +
            DEFAULT_CORNER_OFFSET_DP;
    private final float mCornerOffset;
    private final float mCornerLength;
    private final float mCornerExtension;
    private Paint mCornerPaint;

    //Border related
    private Paint mBorderPaint;

    private Bitmap mBitmap;
    private RectF mCurrentRect;

    private boolean isRectVisible = true;
    private float canvasToBitmapRatio = 1;
    /**
     * True from the first ACTION_MOVE until ACTION_UP or ACTION_CANCEL; drawCorners uses it to
     * switch the corner color.
     */
    private boolean isFingerMoving = false;
    private Context mContext;
    /**
     * When true, edge handles (modes 5 to 8) can be hit and corner drags move each axis by its own
     * delta; when false, corner drags derive the vertical change from the horizontal one through
     * mRatio.
     */
    private boolean disableAspectRatio;
    private OnBoxSizeChangeListener mOnBoxSizeChangeListener;

    /**
     * previousX of -1 means no earlier sample, so the first ACTION_MOVE of a gesture only records
     * its position and moves nothing.
     */
    float previousX = -1, previousY = -1;
    /**
     * Handle chosen on ACTION_DOWN; -1 (nothing hit) matches no case in getOffSetRect, so the
     * rectangle stays put.
     */
    int currentMode = -1;

    public interface OnBoxSizeChangeListener{
        void onSizeChanged(int width, int height);
    }

    /**
     * Note the height-before-width parameter order, which is passed straight through.
     */
    public FixedRectangleShapeManager(Context context, Bitmap bitmap, int height, int width, OnBoxSizeChangeListener onBoxSizeChangeListener) {
        this(context, bitmap, height, width);
        mOnBoxSizeChangeListener = onBoxSizeChangeListener;
    }

    public FixedRectangleShapeManager(Context context, Bitmap bitmap, int height, int width) {
        imageHeight = height;
        imageWidth = width;
        mContext = context;
        // Hit radius scales with the screen: 10% of its width.
        circleRadious = Utils.getScreenWidth(context)*0.1f;

        mBackgroundPaint = PaintUtil.newBackgroundPaint();
        mGuidelinePaint = PaintUtil.newGuidelinePaint();
        mCornerPaint = PaintUtil.newCornerPaint(context);
        mBorderPaint = PaintUtil.newBorderPaint(context);
        mBitmap = bitmap;

        // Sets all initial values
        final Resources resources = context.getResources();
        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        mCornerOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_CORNER_OFFSET_DP,
                displayMetrics);
        mCornerExtension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_CORNER_EXTENSION_DP,
                displayMetrics);
        mCornerLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_CORNER_LENGTH_DP,
                displayMetrics);
    }

    /**
     * Four non-overlapping bands: full-width strips above and below the rectangle, then left and
     * right strips limited to its top and bottom.
     */
    private void drawBackground(Canvas canvas) {
        RectF r = mCurrentRect;
        canvas.drawRect(0, 0, imageWidth, r.top, mBackgroundPaint);
        canvas.drawRect(0, r.bottom, imageWidth, imageHeight, mBackgroundPaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, mBackgroundPaint);
        canvas.drawRect(r.right, r.top, imageWidth, r.bottom, mBackgroundPaint);
    }

    /**
     * An L shape marks each corner; the bars at the edge midpoints are drawn only in free-aspect
     * mode, where edge dragging exists.
     */
    private void drawCorners(Canvas canvas) {

        final RectF rect = mCurrentRect;
        final float left = rect.left;
        final float top = rect.top;
        final float right = rect.right;
        final float bottom = rect.bottom;
        final Paint paint = mCornerPaint;
        // Theme color while dragging, white at rest.
        paint.setColor(isFingerMoving ? ContextCompat.getColor(mContext, R.color.app_theme_color) : Color.WHITE);

        // Draws left-top corner.
        canvas.drawLine(left - mCornerOffset, top - mCornerExtension,
                left - mCornerOffset, top + mCornerLength, paint);
        canvas.drawLine(left, top - mCornerOffset,
                left + mCornerLength, top - mCornerOffset, paint);

        // Draws top middle corner.
        if (disableAspectRatio){
            canvas.drawLine((rect.left + rect.right)/2 - mCornerLength, top - mCornerOffset,
                    (rect.left + rect.right)/2 + mCornerLength, top - mCornerOffset, paint);
        }

        // Draws right-top corner.
        canvas.drawLine(right + mCornerOffset, top - mCornerExtension,
                right + mCornerOffset, top + mCornerLength, paint);
        canvas.drawLine(right, top - mCornerOffset,
                right - mCornerLength, top - mCornerOffset, paint);

        // Draws Right middle corner.
        if (disableAspectRatio){
            canvas.drawLine(right + mCornerOffset, (rect.top + rect.bottom)/2 - mCornerLength,
                    right + mCornerOffset, (rect.top + rect.bottom)/2 + mCornerLength, paint);
        }

        // Draws left-bottom corner.
        canvas.drawLine(left - mCornerOffset, bottom + mCornerExtension,
                left - mCornerOffset, bottom - mCornerLength, paint);
        canvas.drawLine(left, bottom + mCornerOffset,
                left + mCornerLength, bottom + mCornerOffset, paint);

        // Draws bottom middle corner.
        if (disableAspectRatio){
            canvas.drawLine((rect.left + rect.right)/2 - mCornerLength, bottom + mCornerOffset,
                    (rect.left + rect.right)/2 + mCornerLength, bottom + mCornerOffset, paint);
        }

        // Draws right-bottom corner.
        canvas.drawLine(right + mCornerOffset, bottom + mCornerExtension,
                right + mCornerOffset, bottom - mCornerLength, paint);
        canvas.drawLine(right, bottom + mCornerOffset,
                right - mCornerLength, bottom + mCornerOffset, paint);

        // Draws left middle corner.
        if (disableAspectRatio){
            canvas.drawLine(left - mCornerOffset, (rect.top + rect.bottom)/2 - mCornerLength,
                    left - mCornerOffset, (rect.top + rect.bottom)/2 + mCornerLength, paint);
        }
    }

    /**
     * Splits the rectangle into thirds each way; for example, left 100 and width 300 give vertical
     * lines at x = 200 and 300.
     */
    private void drawRuleOfThirdsGuidelines(Canvas canvas) {
        float width = mCurrentRect.width();
        float height = mCurrentRect.height();

        // Draw vertical guidelines.
        final float oneThirdCropWidth = width / 3;

        for (int i = 1; i < 3; i++) {
            float x = mCurrentRect.left + (i * oneThirdCropWidth);
            canvas.drawLine(x, mCurrentRect.top, x, mCurrentRect.bottom, mGuidelinePaint);
        }

        // Draw horizontal guidelines.
        final float oneThirdCropHeight = height / 3;

        for (int i = 1; i < 3; i++) {
            float y = mCurrentRect.top + (i * oneThirdCropHeight);
            canvas.drawLine(mCurrentRect.left, y, mCurrentRect.right, y, mGuidelinePaint);
        }
    }

    /**
     * Builds a candidate from the old rectangle and the finger delta, then lets validateRectangle
     * decide. In fixed-ratio corner drags the vertical change is offsetX / mRatio, signed so the
     * corner follows the diagonal; for example, with mRatio 2 and offsetX 10, mode 1 moves left by
     * +10 and top by +5, keeping 2:1, while mode 2 moves right by +10 and top by -5. An unmatched
     * mode leaves rect empty, which validateRectangle rejects because it is too small.
     */
    private RectF getOffSetRect(int mode, float offsetX, float offsetY, RectF oldRect){

        RectF rect = new RectF();
        switch (mode){
            case 1: // start point
                rect.set(oldRect.left + offsetX, oldRect.top + (disableAspectRatio? offsetY: offsetX / mRatio), oldRect.right, oldRect.bottom);
                break;
            case 2: // start point Right Top
                rect.set(oldRect.left, oldRect.top +
                        ((disableAspectRatio)? offsetY: (offsetX / mRatio * -1)), oldRect.right + offsetX, oldRect.bottom);
                break;
            case 3: // end point
                rect.set(oldRect.left, oldRect.top , oldRect.right + offsetX, oldRect.bottom + ((disableAspectRatio)? offsetY: (offsetX / mRatio)));
                break;
            case 4: // end point left bottom
                rect.set(oldRect.left + offsetX, oldRect.top, oldRect.right, oldRect.bottom +
                        ((disableAspectRatio)? offsetY: (offsetX / mRatio * -1)));
                break;
            case 5: // top middle
                if (disableAspectRatio){
                    rect.set(oldRect.left, oldRect.top + offsetY, oldRect.right, oldRect.bottom);
                }
                break;
            case 6: // right middle
                rect.set(oldRect.left, oldRect.top, oldRect.right + offsetX, oldRect.bottom);
                break;
            case 7: // bottom middle
                rect.set(oldRect.left, oldRect.top, oldRect.right, oldRect.bottom + offsetY);
                break;
            case 8: // left middle
                rect.set(oldRect.left + offsetX, oldRect.top, oldRect.right, oldRect.bottom);
                break;
            case 9: // whole motion
                rect.set(oldRect.left + offsetX, oldRect.top + offsetY , oldRect.right + offsetX, oldRect.bottom + offsetY);
                break;
        }

        return validateRectangle(rect, oldRect, mode);
    }

    private RectF getRectAround(float x, float y){
        return new RectF(x - circleRadious, y-circleRadious, x+circleRadious, y+circleRadious);
    }

    /**
     * Order sets priority: corners first, so their squares win over the edge bands they overlap,
     * then edges (free-aspect mode only), then the interior for a whole move. Each edge test
     * checks one coordinate only, so a touch near that edge's line beyond the rectangle's span
     * still selects it. Returns -1 when nothing matches.
     */
    private int getSelectedPointMode(float x, float y, RectF rect) {

        int mode = -1;
        // 1 - point one circle
        if (getRectAround(rect.left, rect.top).contains(x, y)) {
            mode = 1;
            // 2 - point two start point Right Top
        } else if(getRectAround(rect.right, rect.top).contains(x,y)){
            mode = 2;
            // 3 - point three end point
        } else if(getRectAround(rect.right, rect.bottom).contains(x,y)){
            mode = 3;
            // 4 - point four start point left bottom
        } else if(getRectAround(rect.left, rect.bottom).contains(x,y)){
            mode = 4;
        }else if(Math.abs(rect.top - y) < circleRadious && disableAspectRatio) {
            // 5 - top side
            mode = 5;
        } else if(Math.abs(rect.right - x) < circleRadious && disableAspectRatio) {
            // 6 - Right side
            mode = 6;
        } else if(Math.abs(rect.bottom - y) < circleRadious && disableAspectRatio) {
            // 7 - Bottom side
            mode = 7;
        } else if(Math.abs(rect.left - x) < circleRadious && disableAspectRatio) {
            // 8 - left side
            mode = 8;
        } else if(rect.contains(x, y)) {
            // 9 - Rectangle area
            mode = 9;
        }

        return mode;
    }

    /**
     * Asks whether a rectangle spanning rectanglePercent of the width, with height width / mRatio,
     * fits the height; for example, 1000 by 800 at ratio 1 gives 1000, not below 800, so setRatio
     * sizes by height instead.
     */
    private boolean isWidthEnough(){
        return (imageWidth * rectanglePercent/ mRatio < imageHeight);
    }

    /**
     * Scales the view size to bitmap pixels, truncates, then rounds odd values up to even; for
     * example, width 301 over imageWidth 600 with a 1920-wide bitmap gives 963.2, then 963, then
     * 964.
     */
    private void updateBoxSizeChange(){
        if (mOnBoxSizeChangeListener != null && mCurrentRect != null){
            int width = (int) (mCurrentRect.width() * mBitmap.getWidth()/imageWidth);
            int height = (int) (mCurrentRect.height() * mBitmap.getHeight()/imageHeight);

            width = (width % 2 != 0)? width +1 : width;
            height = (height % 2 != 0)? height +1 : height;

            mOnBoxSizeChangeListener.onSizeChanged(width, height);
        }
    }

    /**
     * Rejects, by returning oldRect, any candidate whose width or height is not above
     * mCornerExtension + 4 × mCornerLength (for example 10 + 160 = 170 px), keeping room for the
     * corner marks. A candidate fully inside the bounds, edges included, is accepted. A move that
     * would leave the bounds is split by axis: each axis takes the new position only if old and
     * new lie strictly inside on that axis, so the rectangle keeps sliding along a wall. Any other
     * out-of-bounds resize is dropped whole.
     */
    private RectF validateRectangle(RectF newRect, RectF oldRect, int mode){

        RectF rectOverall = new RectF(0, 0, imageWidth, imageHeight);

        if (mCornerExtension + mCornerLength*4 > newRect.width()
        || mCornerExtension + mCornerLength*4 > newRect.height()){
            return oldRect;
        } else if (rectOverall.contains(newRect)){
            return newRect;
        } else if (mode == 9){
            float left = oldRect.left;
            float top = oldRect.top;
            float right = oldRect.right;
            float bottom = oldRect.bottom;

            if (oldRect.left > 0 && oldRect.right < imageWidth && newRect.left > 0 && newRect.right < imageWidth){
                left = newRect.left;
                right = newRect.right;
            }

            if (oldRect.top > 0 && oldRect.bottom < imageHeight && newRect.top > 0 && newRect.bottom < imageHeight){
                top = newRect.top;
                bottom = newRect.bottom;
            }

            return new RectF(left, top, right, bottom);
        } else {
            return oldRect;
        }
    }

    public RectF getCurrentRect() {
        return mCurrentRect;
    }

    /**
     * Null until setRatio has created the rectangle; returns a new point each call.
     */
    public PointF getEnd() {
        if (mCurrentRect != null) {
            return new PointF(mCurrentRect.right, mCurrentRect.bottom);
        }
        return null;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    /**
     * Null until setRatio has created the rectangle.
     */
    public PointF getStart() {
        if (mCurrentRect != null) {
            return new PointF(mCurrentRect.left, mCurrentRect.top);
        }
        return null;
    }

    /**
     * Order matters: the border goes over the guidelines and the corner marks go on top of
     * everything.
     */
    public void onDraw(Canvas canvas) {
        if (isRectVisible && mRatio > 0 && mCurrentRect != null) {
            drawBackground(canvas);
            drawRuleOfThirdsGuidelines(canvas);

            // Draw the border, then the 'L' corners
            canvas.drawRect(mCurrentRect, mBorderPaint);
            drawCorners(canvas);
        }
    }

    /**
     * Always returns true, so the gesture stays with this handler even while mRatio is 0 and
     * nothing happens.
     */
    public boolean onTouch(MotionEvent event) {
        if (mRatio > 0) {
            int action = event.getAction();
            float currentX = event.getX();
            float currentY = event.getY();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Does not seed previousX; that relies on the ACTION_UP or ACTION_CANCEL of
                    // the previous gesture having reset it.
                    currentMode = getSelectedPointMode(currentX, currentY, mCurrentRect);
                    break;
                case MotionEvent.ACTION_MOVE:
                    isFingerMoving = true;
                    if (previousX != -1) {
                        mCurrentRect = getOffSetRect(currentMode, currentX - previousX, currentY - previousY, mCurrentRect);
                    }
                    // Reports even when the move was rejected, so the listener sees the current
                    // size each time.
                    updateBoxSizeChange();
                    previousX = currentX;
                    previousY = currentY;
                    break;
                case MotionEvent.ACTION_UP:
                    isFingerMoving = false;
                    previousX = -1;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    isFingerMoving = false;
                    previousX = -1;
                    break;
            }
        }
        return true;
    }

    public void setIsRectVisible(boolean isRectVisible) {
        this.isRectVisible = isRectVisible;
    }

    /**
     * Keeps the image size and turns free-aspect mode off.
     */
    public void setRatio(float ratio) {
        setRatio(ratio, false, -1, -1);
    }

    public void setRectanglePercent(float rectanglePercent) {
        this.rectanglePercent = rectanglePercent;
    }

    /**
     * Resets the rectangle to a centered one, discarding any user edits. A width of zero or less
     * keeps the image size, and a ratio of zero or less keeps the previous mRatio. For example,
     * 1000 by 800 with percent 0.8 and ratio 2: 800 / 2 = 400 fits, so the size is 800 by 400 and
     * the rectangle is (100, 200, 900, 600).
     */
    public void setRatio(float ratio, boolean isAspect, int width, int height) {
        if (width > 0){
            this.imageWidth = width;
            this.imageHeight = height;
        }

        disableAspectRatio = isAspect;
        if (ratio>0) {
            mRatio = ratio;
        }

        final float left = (float) (imageWidth/2d);
        final float top = (float) (imageHeight/2d);

        float width_1, height_1;
        if (isWidthEnough()){
            width_1 = (imageWidth * rectanglePercent);
            height_1 = width_1 / mRatio;
        } else {
            height_1 = (imageHeight * rectanglePercent);
            width_1 = height_1 * mRatio;
        }

        mCurrentRect = new RectF(left - (width_1/2.f), top - (height_1/2.f), left + (width_1/2.f), top + (height_1/2.f));

        updateBoxSizeChange();
    }
}
