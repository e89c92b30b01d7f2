package com.peldanex.opengl.video;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.peldanex.gl.BaseFilter;
import com.peldanex.gl.OpenGlUtils;
import com.peldanex.gl.TextureView;
import com.peldanex.gl.anim.GLOverlayFilter;
import com.peldanex.models.Layer;

import org.opencv.core.Point;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The sticker pass: the source is copied, then each visible PNG/Lottie/sequence layer is drawn
 * over it as a quad on its four corners (normalised image coordinates), at its transparency.
 */
public class GLPngFilter extends BaseFilter {

    /**
     * The largest sticker frame side, in pixels.
     */
    public static int maxHeightSupport = 1024;

    private final List<Layer> mLayers = new CopyOnWriteArrayList<>();
    private final FloatBuffer mQuadBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    private final List<Layer> mUploaded = new ArrayList<>();
    private int mBitmapWidth;
    private int mBitmapHeight;

    /**
     * On the draw thread: uploads the first frame, gives the layer its corners and hands it to the
     * listener (from the draw thread).
     */
    public boolean addPngLayer(final Layer layer, final Bitmap bitmap, final GLOverlayFilter.LayerGeneratedListener listener) {
        if (layer == null || bitmap == null) {
            return false;
        }
        queue(new Runnable() {
            @Override
            public void run() {
                layer.mLayerWidth = bitmap.getWidth();
                layer.mLayerHeight = bitmap.getHeight();
                layer.textureId = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false);
                if (layer.textureView == null) {
                    layer.textureView = createTextureView(layer);
                }
                mLayers.add(layer);
                mUploaded.add(layer);
                if (listener != null) {
                    listener.onLayerGenerated(layer);
                }
            }
        });
        return true;
    }

    public List<Layer> getLayer() {
        return mLayers;
    }

    /**
     * Half the image wide, centred, with the sticker's own aspect on the image.
     */
    public TextureView createTextureView(Layer layer) {
        TextureView textureView = new TextureView();
        float halfWidth = 0.25f;
        float halfHeight = halfWidth;
        if (layer.mLayerWidth > 0 && mBitmapWidth > 0 && mBitmapHeight > 0) {
            halfHeight = halfWidth * layer.mLayerHeight / layer.mLayerWidth * mBitmapWidth / mBitmapHeight;
        }
        textureView.setFirstPt(new Point(0.5 - halfWidth, 0.5 - halfHeight));
        textureView.setSecondPt(new Point(0.5 + halfWidth, 0.5 - halfHeight));
        textureView.setThirdPt(new Point(0.5 + halfWidth, 0.5 + halfHeight));
        textureView.setFourthPt(new Point(0.5 - halfWidth, 0.5 + halfHeight));
        return textureView;
    }

    public void setBitmapWidth(int width) {
        mBitmapWidth = width;
    }

    public void setBitmapHeight(int height) {
        mBitmapHeight = height;
    }

    /**
     * A new frame for the layer with this uuid. With resize the layer takes the frame's size and a
     * new texture; otherwise the frame replaces the texture's pixels.
     */
    public void updateApngFrame(final UUID uuid, final Bitmap bitmap, final boolean resize) {
        if (bitmap == null) {
            return;
        }
        queue(new Runnable() {
            @Override
            public void run() {
                for (Layer layer : mLayers) {
                    if (layer.uuid.equals(uuid) && !bitmap.isRecycled()) {
                        if (resize || layer.textureId == OpenGlUtils.NO_TEXTURE) {
                            GLES20.glDeleteTextures(1, new int[]{layer.textureId}, 0);
                            layer.mLayerWidth = bitmap.getWidth();
                            layer.mLayerHeight = bitmap.getHeight();
                            layer.textureId = OpenGlUtils.NO_TEXTURE;
                        }
                        layer.textureId = OpenGlUtils.loadTexture(bitmap, layer.textureId, false);
                    }
                }
            }
        });
    }

    /**
     * Drops the textures of layers taken out of the list.
     */
    public void updateLayer() {
        queue(new Runnable() {
            @Override
            public void run() {
                for (Layer layer : new ArrayList<>(mUploaded)) {
                    if (!mLayers.contains(layer)) {
                        GLES20.glDeleteTextures(1, new int[]{layer.textureId}, 0);
                        mUploaded.remove(layer);
                    }
                }
            }
        });
    }

    public void updateLayer(Layer layer) {
        if (layer.textureView == null) {
            layer.textureView = createTextureView(layer);
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glEnable(GLES20.GL_BLEND);
        for (Layer layer : mLayers) {
            if (layer.isHidden() || layer.textureView == null || layer.textureId == OpenGlUtils.NO_TEXTURE) {
                continue;
            }
            // Corners in image coordinates (y down) to device coordinates, as a triangle strip:
            // top-left, top-right, bottom-left, bottom-right.
            List<Point> pts = layer.textureView.getPtArray();
            int[] order = {0, 1, 3, 2};
            for (int i = 0; i < 4; i++) {
                Point p = pts.get(order[i]);
                mQuadBuffer.put(i * 2, (float) (p.x * 2 - 1));
                mQuadBuffer.put(i * 2 + 1, (float) (1 - p.y * 2));
            }
            GLES20.glBlendColor(0, 0, 0, layer.getTransparency());
            GLES20.glBlendFunc(GLES20.GL_CONSTANT_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            super.onDraw(layer.textureId, mQuadBuffer, layer.textureView.getTextureBuffer());
        }
        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
