/*
 * A Window.Callback that passes each call unchanged to the callback given at construction and
 * returns that callback's result. It can stand in for a window's callback without changing how
 * events, menus, panels or action modes are handled. It keeps no state besides the wrapped
 * callback.
 */
package com.peldanex.managers;

import android.annotation.SuppressLint;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

public class WindowCallbacks implements Window.Callback {

    private static final String TAG = "WindowCallbacks";

    /**
     * Receives every call and is never null-checked, so it must be non-null before any event
     * arrives.
     */
    Window.Callback localCallback;

    public WindowCallbacks(Window.Callback callback) {

        this.localCallback = callback;
    }

    /**
     * NewApi is suppressed here and on the other annotated methods because these calls belong to
     * newer platform levels; the window only invokes them where they exist.
     */
    @Override
    @SuppressLint("NewApi")
    public boolean dispatchGenericMotionEvent(MotionEvent event) {

        return localCallback.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // The boolean tells the window whether the key was consumed, so that decision stays with
        // the wrapped callback.
        return localCallback.dispatchKeyEvent(event);
    }

    @Override
    @SuppressLint("NewApi")
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return localCallback.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return localCallback.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning the wrapped result leaves the consume-or-pass decision for touches to the
        // wrapped callback.
        return localCallback.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return localCallback.dispatchTrackballEvent(event);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        localCallback.onActionModeFinished(mode);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {

        localCallback.onActionModeStarted(mode);
    }

    @Override
    public void onAttachedToWindow() {

        localCallback.onAttachedToWindow();
    }

    @Override
    public void onContentChanged() {

        localCallback.onContentChanged();
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        // The wrapped callback's answer decides whether the panel menu is shown.
        return localCallback.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public View onCreatePanelView(int featureId) {
        return localCallback.onCreatePanelView(featureId);
    }

    @Override
    public void onDetachedFromWindow() {
        localCallback.onDetachedFromWindow();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return localCallback.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return localCallback.onMenuOpened(featureId, menu);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {

        localCallback.onPanelClosed(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {

        // Likewise, a false result from the wrapped callback keeps the panel from being shown.
        return localCallback.onPreparePanel(featureId, view, menu);
    }

    @Override
    public boolean onSearchRequested() {

        return localCallback.onSearchRequested();
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        localCallback.onWindowAttributesChanged(attrs);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        localCallback.onWindowFocusChanged(hasFocus);
    }

    @Override
    public ActionMode onWindowStartingActionMode(android.view.ActionMode.Callback callback) {

        // The ActionMode, or null, comes straight from the wrapped callback; a null result lets
        // the system create the mode.
        return localCallback.onWindowStartingActionMode(callback);
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onSearchRequested(SearchEvent searchEvent) {
        // The SearchEvent is passed through to the wrapped callback.
        return localCallback.onSearchRequested(searchEvent);
    }

    @Override
    @SuppressLint("NewApi")
    public ActionMode onWindowStartingActionMode(android.view.ActionMode.Callback callback, int type) {
        // The mode type is passed through, so the wrapped callback sees the type that was asked for.
        return localCallback.onWindowStartingActionMode(callback, type);
    }
}
