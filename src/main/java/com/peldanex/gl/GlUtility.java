package com.peldanex.gl;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.peldanex.application.GLApplication;
import com.peldanex.gl.anim.GLWRapper;
import com.peldanex.gl.anim.WobbleRenderer;

import jp.co.cyberagent.android.gpuimage.PixelBuffer;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

import java.io.IOException;
import java.io.InputStream;

public class GlUtility {
    private static GlUtility mInstance;

    public static Bitmap getBitmap(String path) {
        if (path.contains("assets://")) {
            Drawable drawable = getDrawableFromAssets(GLApplication.getInstance(), path.substring(path.indexOf("assets://") + "assets://".length()));
            // Casts on the assumption that the decoded drawable is a BitmapDrawable.
            return drawable == null ? null : ((BitmapDrawable) drawable).getBitmap();
        }
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap getBitmapFromAsset(Context context, String path) {
        Bitmap bitmap = null;
        AssetManager assetManager = context.getAssets();
        // try-with-resources closes the stream; an IOException leaves bitmap null.
        try (InputStream is = assetManager.open(path)) {
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
        }
        return bitmap;
    }

    public static Drawable getDrawableFromAssets(Context context, String filePath) {
        InputStream ims = null;
        Drawable d = null;
        try {
            ims = context.getAssets().open(filePath);
            // load image as Drawable
            d = Drawable.createFromStream(ims, null);
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (ims != null) {
                try {
                    ims.close();
                } catch (IOException ignore) {
                    ignore.printStackTrace();
                }
            }
        }
        return d;
    }

    public static GlUtility getInstance() {
        if (mInstance == null) {
            mInstance = new GlUtility();
        }
        return mInstance;
    }

    /**
     * Sizes the PixelBuffer to the input, and attaches the renderer before the image is set, so
     * getBitmap reads back a frame drawn with the filter.
     */
    public Bitmap getBitmapWithFilterApplied(BaseFilter baseFilter, Bitmap bitmap) {
        WobbleRenderer renderer = new WobbleRenderer(baseFilter);
        renderer.setRotation(Rotation.NORMAL, renderer.isFlippedHorizontally(), renderer.isFlippedVertically());
        renderer.setScaleType(GLWRapper.ScaleType.CENTER_INSIDE);
        PixelBuffer buffer = new PixelBuffer(bitmap.getWidth(), bitmap.getHeight());
        buffer.setRenderer(renderer);
        renderer.setImageBitmap(bitmap, false);
        Bitmap processedImage = buffer.getBitmap();

        // The passed filter is destroyed here, so callers must not reuse it after this call.
        baseFilter.destroy();
        renderer.deleteImage();
        buffer.destroy();

        return processedImage;
    }
}
