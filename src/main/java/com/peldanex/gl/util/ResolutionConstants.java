/*
 * Works out how large a video frame the device's H.264 decoder can take, and exposes that limit as
 * a capped width and height for the rendering code. fetchMaxH264DecodableFrameSize queries the
 * decoder once and caches its limits in two private fields. init then maps those limits onto one
 * of the fixed tiers and writes the mutable MAX_SUPPORTED_RESOLUTION pair. setOpenGlConfig stores
 * the shared config and runs init, so the caps stay at their full-HD defaults until it is called.
 */
package com.peldanex.gl.util;

import android.media.MediaCodecInfo;
import android.os.Build;
import android.util.Range;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.util.MimeTypes;

public abstract class ResolutionConstants {

    public static final int HD_WIDTH = 1080;
    public static final int HD_HEIGHT = 720;
    public static final int SD_WIDTH = 854;
    public static final int SD_HEIGHT = 480;
    public static final int LOW_WIDTH = 640;
    public static final int LOW_HEIGHT = 360;
    public static final int FHD_WIDTH = 1920;
    public static final int FHD_HEIGHT = 1080;
    public static final int MIN_SUPPORTED_RESOLUTION_WIDTH = 480;
    public static final int MIN_SUPPORTED_RESOLUTION_HEIGHT = 480;
    public static final int QHD_WIDTH = 2560;
    public static final int QHD_HEIGHT = 1440;
    public static final int UHD_WIDTH = 3840;
    public static final int UHD_HEIGHT = 2160;
    /**
     * Pixel count of the HD tier: 1080 * 720 = 777600.
     */
    public static final int FREE_SUPPORTED_RESOLUTION = HD_WIDTH * HD_HEIGHT;
    /**
     * Not final: init overwrites this pair with the chosen tier, and until then it stays at
     * 1920x1080.
     */
    public static int MAX_SUPPORTED_RESOLUTION_HEIGHT = FHD_HEIGHT;
    public static int MAX_SUPPORTED_RESOLUTION_WIDTH = FHD_WIDTH;

    /**
     * -1 means the decoder has not been queried yet; the query only runs while the height is still
     * -1.
     */
    private static int maxFrameWidthSupport = -1;
    private static int maxFrameHeightSupport = -1;
    private static IOpenGlConfig _config;

    public static int getMaxSupportedHeight() {
        return MAX_SUPPORTED_RESOLUTION_HEIGHT;
    }

    /**
     * Keeps the ratio fixed and steps height down by one, recomputing width as truncated height *
     * ratio, until isSizeSupported accepts the pair; height 720 at ratio 1.5 tests 1080x720 first.
     */
    public static int getMaxSupportedHeight(int height, float ratio) {
        int width = (int) (height * ratio);
        if (isSizeSupported(width, height))
            return height;
        else {
            while (!isSizeSupported(width, height)) {
                height--;
                width = (int) (height * ratio);
            }
            return height;
        }

    }

    public static int getMaxSupportedWidth() {
        return MAX_SUPPORTED_RESOLUTION_WIDTH;
    }

    /**
     * Same search along the width, with height taken as the truncated width / ratio.
     */
    public static int getMaxSupportedWidth(int width, float ratio) {
        int height = (int) (width / ratio);
        if (isSizeSupported(width, height))
            return width;
        else {
            while (!isSizeSupported(width, height)) {
                width--;
                height = (int) (width / ratio);
            }
            return width;
        }

    }

    public static boolean isSizeSupported(int width, int height) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }
        return true;

    }

    /**
     * Pixel count of the current cap, e.g. 1920 * 1080 = 2073600 before init changes it.
     */
    public static int getMaxSupportedResolution() {
        return (MAX_SUPPORTED_RESOLUTION_WIDTH * MAX_SUPPORTED_RESOLUTION_HEIGHT);
    }

    /**
     * Returns only the cached height; the width is stored as a side effect for init. Below
     * Lollipop the height becomes 720 and the width stays -1.
     */
    public static int fetchMaxH264DecodableFrameSize() throws MediaCodecUtil.DecoderQueryException {
        if (maxFrameHeightSupport == -1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                MediaCodecInfo.VideoCapabilities codecCapabilities = MediaCodecUtil.getDecoderInfo(MimeTypes.VIDEO_H264, false, false).capabilities.getVideoCapabilities();
                Range<Integer> heights = codecCapabilities.getSupportedHeights();
                if (heights != null) maxFrameHeightSupport = heights.getUpper();

                Range<Integer> widths = codecCapabilities.getSupportedWidths();
                if (heights != null) maxFrameWidthSupport = widths.getUpper();
            } else {
                maxFrameHeightSupport = HD_HEIGHT;
            }

        }
        return maxFrameHeightSupport;
    }

    public static void init() {
        try {
            fetchMaxH264DecodableFrameSize();
            // Checks from the largest tier down, and both limits must reach a tier. A decoder
            // reporting 1920x1088 lands on 1920x1080; if no tier matches, the earlier caps are
            // kept.
            if (maxFrameHeightSupport >= UHD_HEIGHT && maxFrameWidthSupport >= UHD_WIDTH) {
                MAX_SUPPORTED_RESOLUTION_WIDTH = UHD_WIDTH;
                MAX_SUPPORTED_RESOLUTION_HEIGHT = UHD_HEIGHT;
            } else if (maxFrameHeightSupport >= QHD_HEIGHT && maxFrameWidthSupport >= QHD_WIDTH) {
                MAX_SUPPORTED_RESOLUTION_WIDTH = QHD_WIDTH;
                MAX_SUPPORTED_RESOLUTION_HEIGHT = QHD_HEIGHT;
            } else if (maxFrameHeightSupport >= FHD_HEIGHT && maxFrameWidthSupport >= FHD_WIDTH) {
                MAX_SUPPORTED_RESOLUTION_WIDTH = FHD_WIDTH;
                MAX_SUPPORTED_RESOLUTION_HEIGHT = FHD_HEIGHT;
            } else if (maxFrameHeightSupport >= HD_HEIGHT && maxFrameWidthSupport >= HD_WIDTH) {
                MAX_SUPPORTED_RESOLUTION_WIDTH = HD_WIDTH;
                MAX_SUPPORTED_RESOLUTION_HEIGHT = HD_HEIGHT;
            }
        } catch (MediaCodecUtil.DecoderQueryException e) {
            e.printStackTrace();
        }

    }

    public static IOpenGlConfig getConfig() {
        return _config;
    }

    /**
     * Each call re-runs the tier choice.
     */
    public static void setOpenGlConfig(IOpenGlConfig config) {
        _config = config;
        init();
    }

    public interface IOpenGlConfig {

        int getMaxResolution();

        float getRendererColor(int color);
    }
}
