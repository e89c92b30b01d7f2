/*
 * Contract for a pager indicator that follows page changes, binds to a ViewPager with an optional
 * start page, and refreshes when the data changes.
 */
package com.peldanex.ui.activities;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager paramViewPager);

    void setViewPager(ViewPager paramViewPager, int paramInt);

    void setCurrentItem(int paramInt);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener paramOnPageChangeListener);

    void notifyDataSetChanged();
}
