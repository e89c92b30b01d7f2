/*
 * Connects an Android GLSurfaceView to a WobbleRenderer, and also keeps its own record of the
 * shown bitmap, the filter and the scale type. Each setter passes its value to the renderer and
 * then asks for a redraw, because the view draws only on request. Redraw requests reach the view
 * only after setGLSurfaceView has run; calls made earlier just update the renderer. Images given
 * as a Uri or File are decoded on a named worker thread, sampled down and turned upright, then
 * handed to setImage(Bitmap) on the main thread. Video blend mode switches the view to continuous
 * drawing and back.
 */
package com.peldanex.gl.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.peldanex.gl.BaseFilter;
import com.peldanex.gl.OpenGlUtils;

import jp.co.cyberagent.android.gpuimage.util.Rotation;

import java.io.File;
import java.io.InputStream;

/**
 * Joins a GLSurfaceView, the WobbleRenderer and the current image and filter (GPUImage's GPUImage).
 */
public class GLWRapper {

    /**
     * Only passed on to the renderer by setScaleType; the wrapper starts with CENTER_INSIDE.
     */
    public enum ScaleType {CENTER_INSIDE, CENTER_CROP}

    public interface OnImageLoadedListener {
        /**
         * Called on the main thread with the loaded bitmap, or null when it could not be read.
         */
        void onImageLoaded(Bitmap bitmap);
    }

    /**
     * Loaded images are sampled down until both sides fit this size.
     */
    private static final int MAX_IMAGE_SIZE = 2048;

    /**
     * Used for the content resolver and for the EXIF orientation lookup while loading an image.
     */
    private final Context mContext;
    /**
     * One renderer lasts the wrapper's whole life; setFilter swaps the filter inside it, not the
     * renderer itself.
     */
    private final WobbleRenderer mRenderer;
    private GLSurfaceView mGlSurfaceView;
    private BaseFilter mFilter;
    /**
     * Last bitmap given to setImage(Bitmap); set to null whenever the renderer's image is deleted.
     */
    private Bitmap mCurrentBitmap;
    private ScaleType mScaleType = ScaleType.CENTER_INSIDE;

    public GLWRapper(Context context) {
        mContext = context;
        // A default filter, so the renderer has one before any setFilter call.
        mFilter = new BaseFilter();
        mRenderer = new WobbleRenderer(mFilter);
    }

    /**
     * GLES 3 (the motion pass uploads float textures), RGBA8888, drawn on request.
     */
    public void setGLSurfaceView(GLSurfaceView view) {
        mGlSurfaceView = view;
        // GLSurfaceView accepts the client version and config chooser only before setRenderer, so
        // these lines come first.
        mGlSurfaceView.setEGLContextClientVersion(3);
        // 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and no stencil.
        mGlSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mGlSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        mGlSurfaceView.setRenderer(mRenderer);
        // The render mode can only be set after setRenderer; the request that follows draws the
        // first frame.
        mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mGlSurfaceView.requestRender();
    }

    public void setBackgroundColor(float red, float green, float blue) {
        mRenderer.setBackgroundColor(red, green, blue);
    }

    public void requestRender() {
        // Before setGLSurfaceView there is no view, and the request is dropped.
        if (mGlSurfaceView != null) {
            mGlSurfaceView.requestRender();
        }
    }

    public void setFilter(BaseFilter filter) {
        mFilter = filter;
        mRenderer.setFilter(mFilter);
        requestRender();
    }

    public void setImage(Bitmap bitmap) {
        mCurrentBitmap = bitmap;
        mRenderer.setImageBitmap(bitmap, false);
        requestRender();
    }

    /**
     * Shows a new image with the zoom reset.
     */
    public void resetImage(Bitmap bitmap) {
        resetZoomEffect();
        setImage(bitmap);
    }

    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
        // A new scale type also drops the uploaded image, so the caller must set the image again
        // to see it with the new fit.
        mRenderer.setScaleType(scaleType);
        mRenderer.deleteImage();
        mCurrentBitmap = null;
        requestRender();
    }

    public void setRotation(Rotation rotation) {
        // Keeps the renderer's current horizontal and vertical flips and changes only the
        // rotation.
        mRenderer.setRotation(rotation, mRenderer.isFlippedHorizontally(), mRenderer.isFlippedVertically());
    }

    public void deleteImage() {
        mRenderer.deleteImage();
        mCurrentBitmap = null;
        requestRender();
    }

    /**
     * Clears the view to the background colour; the image is deleted.
     */
    public void clearImage() {
        deleteImage();
    }

    public void setImage(Uri uri) {
        setImage(uri, null);
    }

    public void setImage(File file) {
        setImage(Uri.fromFile(file), null);
    }

    /**
     * Reads the image on a worker thread, turned upright by its EXIF orientation, then shows it
     * and tells the listener on the main thread.
     */
    public void setImage(final Uri uri, final OnImageLoadedListener listener) {
        // Bound to the main looper, so the result is posted to the main thread whatever thread
        // called this.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread; loadBitmap returns null instead of throwing, so the
                // listener is still called.
                final Bitmap bitmap = loadBitmap(uri);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load leaves the current image in place, and the listener
                        // receives null.
                        if (bitmap != null) {
                            setImage(bitmap);
                        }
                        if (listener != null) {
                            listener.onImageLoaded(bitmap);
                        }
                    }
                });
            }
        }, "GLWRapper-load").start();
    }

    private Bitmap loadBitmap(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only pass: decode reads just outWidth and outHeight, without pixels.
            options.inJustDecodeBounds = true;
            decode(uri, options);
            int sampleSize = 1;
            // The sample size doubles until both sides fit; for example, 5000x3000 gives 2 (2500
            // is still too wide) and then 4 (1250x750).
            while (options.outWidth / sampleSize > MAX_IMAGE_SIZE || options.outHeight / sampleSize > MAX_IMAGE_SIZE) {
                sampleSize *= 2;
            }
            // Fresh options, so the second pass decodes pixels at the chosen sample size.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = decode(uri, options);
            if (bitmap == null) {
                return null;
            }
            // A nonzero value is passed to postRotate, which takes degrees; the filtered copy
            // replaces the decoded bitmap, which is then recycled.
            int orientation = OpenGlUtils.getImageOrientation(mContext, uri);
            if (orientation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap.recycle();
                bitmap = rotated;
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws Exception {
        // A Uri with no scheme or a file scheme is read by path; any other scheme goes through the
        // content resolver. Each call opens its own stream, because the two decode passes need
        // two.
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return BitmapFactory.decodeFile(uri.getPath(), options);
        }
        InputStream in = mContext.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    public void setImageScaleAndTranslation(float scale, float translationX, float translationY) {
        // Only forwarded; there is no redraw request here, so it shows on the next requestRender
        // or on a continuous frame.
        mRenderer.setImageScaleAndTranslation(scale, translationX, translationY);
    }

    public void resetZoomEffect() {
        // Scale 1 and zero translation give the unzoomed image.
        mRenderer.setImageScaleAndTranslation(1.0f, 0.0f, 0.0f);
        requestRender();
    }

    public void enableRecording(boolean record) {
        mRenderer.enableRecording(record);
    }

    /**
     * While an overlay video plays the view redraws continuously, latching its frames.
     */
    public void enableVideoBlendMode(boolean videoBlend) {
        mRenderer.enableVideoBlendMode(videoBlend);
        if (mGlSurfaceView != null) {
            // Continuous mode while blending, so every overlay frame is drawn without a request;
            // otherwise it goes back to drawing on demand.
            mGlSurfaceView.setRenderMode(videoBlend ? GLSurfaceView.RENDERMODE_CONTINUOUSLY : GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
    }

    public void setRenderingListener(WobbleRenderer.RenderingListener listener) {
        mRenderer.setRenderingListener(listener);
    }

    public WobbleRenderer getRenderer() {
        return mRenderer;
    }
}
