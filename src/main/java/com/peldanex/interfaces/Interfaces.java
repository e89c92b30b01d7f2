/*
 * Groups the callback contracts used across the app: picking images, overlays and audio, slider
 * and progress updates, ad loading, downloads and saves, and changes to list content. None of
 * these types holds state, and each implementer decides what its callbacks do.
 */
package com.peldanex.interfaces;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.peldanex.models.AnimItem;
import com.peldanex.models.Options;
import com.peldanex.ui.view.stickers.Overlay;
import com.peldanex.ui.view.stickers.Overlays;
import com.peldanex.util.feed.Enums;

import java.util.UUID;

public class Interfaces {

    /**
     * Abstract class with empty default bodies, so a subclass overrides only the callbacks it
     * needs.
     */
    public static abstract class OnImageSelectedListener {
        public void onImageSelected(Uri uri, String newName) {
        }

        public void onBitmapLoaded(Bitmap bitmap) {
        }

        public void onOverlaySelected(Uri uri, Overlays overlay, int position) {
        }

        public void onAudioSelected(Uri uri, String audioName) {
        }
    }


    public interface OnChangeListener {

        public void onTickPressed();

        public void onCrossPressed();
    }

    public interface OnSlideListener {

        public void onSlide(int progress);

    }

    public interface OnStrengthListener {

        public void onStrengthSlide(int progress);

    }

    /**
     * Abstract class rather than an interface, so implementers must extend it and supply the
     * single progress method.
     */
    public abstract static class OnProgressUpdate {
        public abstract void onProgressUpdate(int progress);
    }

    /**
     * Splits a bitmap fetch into a success path that carries the bitmap and a failure path that
     * carries the Volley error.
     */
    public interface OnBitmapRetrieved {
        void onSuccessfulResponse(Bitmap bitmap);

        void onErrorResponse(VolleyError volleyError);
    }

    public interface OnFilterClickListener {

        public void onFilterClick(Options.Option filterName);
    }


    public interface OnGlitchClickListener {

        public void onGlitchClick(Overlay glitchName);
    }

    public interface OverlayClickListener {

        public void onOverlayClick(Overlay glitchName, int position, boolean isTick);
    }

    public interface OnAdLoadedListener {

        void onAdLoaded(View bannerView);

        void onAdFailedToLoad();
    }

    public interface LoadMoreListner {
        void loadMoreData(int page);
    }

    public interface FrameLoadedListener {
        /**
         * Delivers a bitmap together with a UUID identifying it.
         */
        void onFrameLoaded(UUID duplicateId, Bitmap blackBitmap);
    }

    public interface ContentChangeListener {
        void onContentInserted(AnimItem animItem);

        void onContentDeleted(int position);

        void onContentUpdated(AnimItem animItem);
    }

    public interface IDraftOperationListener {
        void onProcessingCompleted(AnimItem animItem);
    }


    /**
     * Mirrors the RecyclerView adapter hooks, so an adapter can hand off view creation, binding
     * and view-type lookup for a position to another object.
     */
    public interface IAddListItemView {
        RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, int pos);

        void onBindViewHolder(int pos, RecyclerView.ViewHolder viewholder);

        int getItemViewType(int position);
    }

    /**
     * Every slider event names its slider type, so one listener can serve several sliders;
     * progress updates also carry the total.
     */
    public interface OnProgressUpdateListener {

        public abstract void onProgressUpdate(Enums.SliderType type, int progress, int total);

        public abstract void onStartTrackingTouch(Enums.SliderType type, int progress);

        public abstract void onStopTrackingTouch(Enums.SliderType type, int progress);
    }

    public interface iProcessingCompleteListener {
        void onProcessingCompleted();
    }

    /**
     * Combines progress reports with the final saved URL.
     */
    public interface iFileSavedListener {

        void onFileSaved(String url);

        void onProgressUpdate(int progress);
    }

    public interface OnVideoDownloadListener {
        public void onVideoDownloaded(String url);

        public void onErrorResponse(VolleyError error);
    }

    /**
     * Reports the outcome as a boolean, with a separate callback that carries an error message.
     */
    public interface OnSavedListener {
        public void onFileSaved(boolean success);
        public void onError(String error);
    }

    public interface FirstTouchListener {
        public void onFirstTouch();
    }

    public interface MaskChangedListener {
        public void onMaskChanged(boolean isShown);
    }
}
