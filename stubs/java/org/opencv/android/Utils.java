package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Stand-in for the Android-only part of OpenCV (org.opencv.android.Utils), which no desktop build
 * carries: copies Bitmap pixels to and from a Mat in Java with Bitmap.getPixels/setPixels and
 * Mat.get/put. bitmapToMat gives CV_8UC4 RGBA; matToBitmap takes CV_8UC1, CV_8UC3 (RGB) or CV_8UC4
 * (RGBA) of the bitmap's size and throws otherwise.
 */
public class Utils {

    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        bitmapToMat(bmp, mat, false);
    }

    public static void bitmapToMat(Bitmap bmp, Mat mat, boolean unPremultiplyAlpha) {
        if (bmp == null) throw new IllegalArgumentException("bmp == null");
        if (mat == null) throw new IllegalArgumentException("mat == null");
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        byte[] out = new byte[w * h * 4];
        for (int i = 0; i < px.length; i++) {
            int c = px[i], a = c >>> 24;
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            if (!unPremultiplyAlpha && a < 255) {
                // getPixels gives un-premultiplied colours; the Mat keeps the bitmap's stored form.
                r = r * a / 255; g = g * a / 255; b = b * a / 255;
            }
            out[4 * i] = (byte) r; out[4 * i + 1] = (byte) g; out[4 * i + 2] = (byte) b; out[4 * i + 3] = (byte) a;
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, out);
    }

    public static void matToBitmap(Mat mat, Bitmap bmp) {
        matToBitmap(mat, bmp, false);
    }

    public static void matToBitmap(Mat mat, Bitmap bmp, boolean premultiplyAlpha) {
        if (mat == null) throw new IllegalArgumentException("mat == null");
        if (bmp == null) throw new IllegalArgumentException("bmp == null");
        int w = bmp.getWidth(), h = bmp.getHeight();
        int type = mat.type();
        if (mat.dims() != 2 || mat.rows() != h || mat.cols() != w)
            throw new IllegalArgumentException("Mat size " + mat.cols() + "x" + mat.rows() + " != bitmap " + w + "x" + h);
        int ch;
        if (type == CvType.CV_8UC1) ch = 1;
        else if (type == CvType.CV_8UC3) ch = 3;
        else if (type == CvType.CV_8UC4) ch = 4;
        else throw new IllegalArgumentException("Mat type " + CvType.typeToString(type) + " not supported");
        byte[] in = new byte[w * h * ch];
        mat.get(0, 0, in);
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            int r, g, b, a = 255;
            if (ch == 1) {
                r = g = b = in[i] & 0xff;
            } else {
                r = in[ch * i] & 0xff; g = in[ch * i + 1] & 0xff; b = in[ch * i + 2] & 0xff;
                if (ch == 4) a = in[ch * i + 3] & 0xff;
            }
            if (ch == 4 && !premultiplyAlpha && a > 0 && a < 255) {
                // Without premultiplyAlpha the Mat is taken as already premultiplied (the bitmap's
                // stored form); setPixels takes straight colours, so un-premultiply.
                r = Math.min(255, r * 255 / a); g = Math.min(255, g * 255 / a); b = Math.min(255, b * 255 / a);
            }
            px[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        bmp.setPixels(px, 0, w, 0, 0, w, h);
    }
}
