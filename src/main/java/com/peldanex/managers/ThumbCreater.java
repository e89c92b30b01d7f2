/*
 * Serves thumbnail bitmaps per option type from an in-memory LRU cache. Missing ones are built on
 * a new thread by the listener and handed back on the main thread, where they are also cached.
 * init must run before getThumb, which reads the cache without a null check; deleteCache empties
 * it.
 */
package com.peldanex.managers;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.collection.LruCache;

import com.peldanex.models.Options;
import com.peldanex.util.Utils;
import com.dorroro.keyframes.Saveable;

public class ThumbCreater {

    private LruCache<String, Bitmap> mLruCache;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public void deleteCache() {

        if (mLruCache != null) {
            mLruCache.evictAll();
        }
    }

    public void getThumb(Options.Option option, final OnThumbGeneratedListener listener) {

        // A hit calls the listener at once on the caller's thread. A miss starts a new thread per
        // call, so two requests for one uncached type both generate.
        if (mLruCache.get(option.getType().name()) != null) {

            listener.onThumbGenerated(option.getType(), mLruCache.get(option.getType().name()));

        } else {

            Runnable thumbGenerator = new ThumbGeneratorRunnable(option.getType(), listener);
            new Thread(thumbGenerator).start();
        }
    }

    public interface OnThumbGeneratedListener {

        Bitmap onThumbGenerationInBackground();

        void onThumbGenerated(Saveable.OptionsType optionsType, Bitmap bitmap);
    }

    public void init() {

        mLruCache = Utils.getLruCache(100);
    }

    private class ThumbGeneratorRunnable implements Runnable {

        private Saveable.OptionsType optionType;

        private OnThumbGeneratedListener listener;

        private ThumbGeneratorRunnable(Saveable.OptionsType optionsType, OnThumbGeneratedListener listener) {
            this.optionType = optionsType;
            this.listener = listener;
        }

        @Override
        public void run() {

            final Bitmap bitmap = listener.onThumbGenerationInBackground();

            mainHandler.post(new Runnable() {
                @Override public void run() {

                    // A null result is neither cached nor reported to the listener.
                    if (bitmap != null && mLruCache != null) {

                        mLruCache.put(optionType.name(), bitmap);

                        listener.onThumbGenerated(optionType, bitmap);
                    }
                }
            });
        }
    }
}
