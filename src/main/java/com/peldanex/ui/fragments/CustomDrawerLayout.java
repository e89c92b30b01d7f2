/*
 * Drawer layout that closes any drawer open at the START or END edge right before its instance
 * state is saved; construction and restoring pass straight through to DrawerLayout.
 */
package com.peldanex.ui.fragments;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

public class CustomDrawerLayout extends DrawerLayout {

    public CustomDrawerLayout(Context context) {
        super(context);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    protected Parcelable onSaveInstanceState() {
        // Close any open drawer before the state is saved.
        if (isDrawerOpen(GravityCompat.END))
            closeDrawers();
        // closeDrawers acts on every drawer, so the two checks differ only in which edge triggers
        // it.
        if (isDrawerOpen(GravityCompat.START))
            closeDrawers();

        return super.onSaveInstanceState();
    }
}
