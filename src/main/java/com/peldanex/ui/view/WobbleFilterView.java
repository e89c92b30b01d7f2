/*
 * Adapts an EditorView to the BaseView interface so the editing fragment can drive the wobble
 * filter editor. Almost every method forwards straight to the single EditorView created in the
 * constructor. Undo, redo, zoom and pan first run the BaseView version and then pass the result
 * on, so the zoom and pan flags the editor receives come from the base class. Back navigation
 * either asks the EditFragment about saving or closes the activity.
 */
package com.peldanex.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.peldanex.application.GLApplication;
import com.peldanex.gl.anim.WobbleGLView;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.models.AnimItem;
import com.peldanex.ui.fragments.BaseFragment;
import com.peldanex.ui.fragments.EditFragment;
import com.peldanex.ui.view.customviews.LockedSeekBar;
import com.peldanex.util.ads.AdLoader;

public class WobbleFilterView extends BaseView {

    private EditorView mEditorView;

    public WobbleFilterView(Context context, BaseFragment fragment) {
        super(context, fragment);
        // This object owns the EditorView, which is created with null attributes; its views reach
        // the screen only through getPopulatedView and getOverlappingView.
        mEditorView = new EditorView(context, null);
    }

    public void initFrameCount() {
        mEditorView.initFrameCount();
    }

    public boolean isMotionPointDrawn() {
        return mEditorView.isMotionPointsDrawn();
    }

    public LockedSeekBar.OnSeekbarChangeListener getSeekBarChangeListener() {
        return mEditorView.getSeekBarChangeListener();
    }

    public LockedSeekBar.OnSeekbarFinalValueListener getFinalSeekBarChangeListener() {
        return mEditorView.getFinalSeekBarChangeListener();
    }

    public Interfaces.OnProgressUpdateListener getProgressUpdateListener() {
        return mEditorView.getProgressUpdateListener();
    }

    @Override
    public View getOverlappingView() {
        return mEditorView.getOverlappingView();
    }

    @Override
    public void setBitmap(Bitmap mBitmap) {
        mEditorView.setBitmap(mBitmap);
    }

    @Override
    public View getPopulatedView() {
        return mEditorView.getPopulatedView();
    }

    public void handleStopAnimationUi() {
        mEditorView.handleStopAnimationUi();
    }

    @Override
    public boolean enableErase() {
        return mEditorView.enableErase();
    }

    public boolean enableSave() {
        return mEditorView.enableSave();
    }

    public void pauseAndPlay() {
        mEditorView.pauseAndPlay();
    }

    @Override
    public void reset() {
        mEditorView.reset();
    }

    @Override
    public void undo() {
        super.undo();
        // Runs after super.undo, so any base-class undo state is updated before the editor reverts
        // its own edit.
        mEditorView.undo(null);
    }

    @Override
    public boolean onBackPressed() {
        // Playback UI is stopped first. If saving is enabled and the edit is unsaved, the
        // fragment, which the cast requires to be an EditFragment, asks whether to save and the
        // activity stays open. Otherwise the back click is counted for ads, the activity finishes
        // and the shared pro flag is set to false. The event is reported as handled in both cases.
        handleStopAnimationUi();
        if (enableSave() && !mEditorView.isSaved()) {
            ((EditFragment) mFragment).askToSaveEdits();
        } else {
            AdLoader.getInstance().incrementBackClickCounter();
            mContext.finish();
            GLApplication.getInstance().getProObservable().set(false);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mEditorView.onDestroy();
    }

    public void launchSavePage(boolean isSaveComplete) {
        mEditorView.launchSavePage(isSaveComplete);
    }

    @Override
    public void redo() {
        super.redo();
        mEditorView.redo();
    }

    public void setPost(AnimItem mAnimItem) {
        mEditorView.setPost(mAnimItem);
    }

    @Override
    public void saveShare() {
        // Sharing goes through EditorView.share, which this view exposes as saveShare.
        mEditorView.share();
    }

    public void saveDraft(Interfaces.iProcessingCompleteListener processingCompleteListener) {
        mEditorView.saveDraft(processingCompleteListener);
    }

    @Override
    public void notifyOnResume(boolean isVideo) {
        if (mEditorView != null) {
            mEditorView.notifyOnResume(isVideo);
        }
    }

    @Override
    public void toggleZoom() {
        // super.toggleZoom flips the mode first. View selection is turned off while zoom is on and
        // turned back on when it is off.
        super.toggleZoom();
        mEditorView.enableZoom(isZoomMode());
        mEditorView.toogleViewSelection(!isZoomMode());
    }

    @Override
    public void togglePan() {
        // The base class flips the pan flag before the editor reads it through isPan.
        super.togglePan();
        mEditorView.enablePan(isPan());
    }

    @Override
    public boolean togglePlayPause() {
        return mEditorView.togglePlay();
    }

    @Override
    public boolean isSaved() {
        return mEditorView.isSaved();
    }

    @Override
    public void setGLView(WobbleGLView mGLView) {
        mEditorView.setGLView(mGLView);

    }
}
