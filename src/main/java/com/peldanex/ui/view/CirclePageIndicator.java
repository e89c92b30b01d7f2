/*
 * Draws a centred row of page dots and keeps the highlighted dot in step with a ViewPager. The
 * view registers itself as the pager's page-change listener, records the selected page in
 * mCurrentPage and redraws. It also relays all three page events to the listeners added here. A
 * pager must be set before setCurrentItem is called, and nothing is drawn until that pager has an
 * adapter.
 */
package com.peldanex.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.peldanex.ui.activities.PageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * One dot per pager page, the current one filled. It listens to the pager and passes every page
 * event on to the listeners added to it.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Callers listen through this list instead of the pager, so they get the same events in the
     * same order.
     */
    private final List<ViewPager.OnPageChangeListener> mListeners = new ArrayList<>();
    private ViewPager mViewPager;
    private int mCurrentPage;
    private final float mRadius;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 4 dp radius. At density 2 this gives 8 px, with a ring stroke of 8 / 3 ≈ 2.7 px.
        mRadius = 4 * getResources().getDisplayMetrics().density;
        mPaintFill.setColor(Color.WHITE);
        mPaintStroke.setColor(Color.WHITE);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setStrokeWidth(mRadius / 3);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        setViewPager(viewPager);
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        // Unhooks from any earlier pager so that events from two pagers cannot both move the dot.
        if (mViewPager != null) mViewPager.removeOnPageChangeListener(this);
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager viewPager, int initialPosition) {
        setViewPager(viewPager);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Throws if no pager has been set yet. mCurrentPage is also updated here, in case the
        // pager sends no selection event.
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Unlike addOnPageChangeListener, this drops every listener added before.
        mListeners.clear();
        mListeners.add(listener);
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        for (ViewPager.OnPageChangeListener l : mListeners) l.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
        for (ViewPager.OnPageChangeListener l : mListeners) l.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        for (ViewPager.OnPageChangeListener l : mListeners) l.onPageScrollStateChanged(state);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null || mViewPager.getAdapter() == null) return;
        int count = mViewPager.getAdapter().getCount();
        float gap = mRadius * 3;
        // The dots are 3 radii apart, centre to centre, and the row is centred. For width 200,
        // radius 8 and 5 pages: gap 24, left = (200 - 96) / 2 = 52, giving centres 52 to 148.
        float left = (getWidth() - gap * (count - 1)) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * gap, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintStroke);
        }
    }
}
