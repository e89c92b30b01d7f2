package com.peldanex.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * GL texture and program helpers. Linear-filtered loading and program building hand on to
 * GPUImage's OpenGlUtils; nearest filtering and the EXIF lookup are added here.
 */
public class OpenGlUtils {
    public static final int NO_TEXTURE = jp.co.cyberagent.android.gpuimage.util.OpenGlUtils.NO_TEXTURE;

    public static int loadTexture(Bitmap bitmap, int usedTexId, boolean recycle) {
        return jp.co.cyberagent.android.gpuimage.util.OpenGlUtils.loadTexture(bitmap, usedTexId, recycle);
    }

    /**
     * As loadTexture, with GL_NEAREST filtering, so data textures are sampled unblended.
     */
    public static int loadTextureNearest(Bitmap bitmap, int usedTexId, boolean recycle) {
        int[] textures = new int[]{usedTexId};
        if (usedTexId == NO_TEXTURE) {
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedTexId);
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
        }
        if (recycle) {
            bitmap.recycle();
        }
        return textures[0];
    }

    public static int loadProgram(String vertexShader, String fragmentShader) {
        return jp.co.cyberagent.android.gpuimage.util.OpenGlUtils.loadProgram(vertexShader, fragmentShader);
    }

    /**
     * Degrees the image must turn to stand upright, from its EXIF orientation (0 when absent).
     * A uri with no scheme or a file scheme is read as a path.
     */
    public static int getImageOrientation(Context context, Uri uri) throws IOException {
        ExifInterface exif;
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            exif = new ExifInterface(uri.getPath());
        } else {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return 0;
            }
            try {
                exif = new ExifInterface(in);
            } finally {
                in.close();
            }
        }
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
