/*
 * Blends a video layer over the previous pass's output. createAndVerifyLayer builds a Layer from a
 * video's metadata; addOverlayLayer then queues GL work that creates the layer's external texture,
 * SurfaceTexture and full-frame TextureView, and calls updateLayer. updateLayer solves the
 * perspective matrix from the corners with OpenCV and queues the uniform uploads. Each frame the
 * renderer calls updateTexImage to latch the newest video frame, then the four-argument onDraw
 * binds the layer and the mask and draws through BaseFilter's onDraw. Work passed to queue runs in
 * runPendingTasks, while uniform uploads run at the start of onDraw.
 */
package com.peldanex.gl.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.peldanex.WobbleStrings;
import com.peldanex.gl.BaseFilter;
import com.peldanex.gl.OpenGlUtils;
import com.peldanex.gl.TextureView;
import com.peldanex.gl.util.TextureRotationUtil;
import com.peldanex.models.Layer;

import jp.co.cyberagent.android.gpuimage.util.Rotation;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The overlay video pass: the video layer (an external texture fed by its SurfaceTexture) is
 * blended over the source by the layer's blend mode and strength, through the layer's corners
 * (a perspective matrix) and the erase mask.
 */
public class GLOverlayFilter extends BaseFilter {

    /**
     * Called on the draw thread, once the layer's texture and SurfaceTexture exist.
     */
    public interface LayerGeneratedListener {
        void onLayerGenerated(Layer layer);
    }

    /**
     * Built once in the constructor as a direct buffer in native byte order, the form
     * glVertexAttribPointer reads.
     */
    private final FloatBuffer mSourceTextureBuffer;
    /**
     * Assigned only inside the task queued by addOverlayLayer, so it is written on the draw
     * thread.
     */
    private Layer mLayer;
    private int mBitmapWidth;
    private int mBitmapHeight;
    /**
     * Identity until the first updateLayer; perspective rewrites it in place, so
     * getPerspectiveArray returns this live array.
     */
    private final float[] mPerspective = new float[]{1, 0, 0, 0, 1, 0, 0, 0, 1};
    private Bitmap mMaskBitmap;
    /**
     * NO_TEXTURE until the first mask upload; after that the same id is passed back to loadTexture
     * so the texture is updated in place.
     */
    private int mMaskTextureId = OpenGlUtils.NO_TEXTURE;
    /**
     * These locations are filled in onInit, which runs again after reinit so they follow the new
     * program.
     */
    private int mLayerTextureLocation;
    private int mLayerCoordinateLocation;
    private int mMaskTextureLocation;
    private int mPerspectiveLocation;
    private int mStrengthLocation;
    private int mBlendModeLocation;
    private int mTransparencyLocation;

    public GLOverlayFilter() {
        super(WobbleStrings.getShaderString(WobbleStrings.CONST_TWO_INPUT_VERTEX_SHADER),
                WobbleStrings.getShaderString(WobbleStrings.CONST_CUSTOM_OVERLAY_BLEND_FRAGMENT_SHADER));
        // The source is an earlier pass's framebuffer texture, read flipped like the other passes.
        float[] flip = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
        // Four bytes per float.
        mSourceTextureBuffer = ByteBuffer.allocateDirect(flip.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mSourceTextureBuffer.put(flip).position(0);
    }

    @Override
    public void onInit() {
        // The base class runs first so getProgram already returns the program being set up.
        super.onInit();
        mLayerTextureLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        mLayerCoordinateLocation = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        mMaskTextureLocation = GLES20.glGetUniformLocation(getProgram(), "maskTexture");
        mPerspectiveLocation = GLES20.glGetUniformLocation(getProgram(), "perspective");
        mStrengthLocation = GLES20.glGetUniformLocation(getProgram(), "strength");
        mBlendModeLocation = GLES20.glGetUniformLocation(getProgram(), "blendMode");
        mTransparencyLocation = GLES20.glGetUniformLocation(getProgram(), "transparency");
    }

    /** A layer emptied by "None" (no video path) counts as no overlay. */
    public boolean isOverlayAdded() {
        // TextUtils.isEmpty treats a null path and an empty path alike.
        return mLayer != null && !TextUtils.isEmpty(mLayer.mPath);
    }

    public Layer getLayer() {
        return mLayer;
    }

    /**
     * A layer for a video the platform can read (its size and rotation), or null.
     */
    public Layer createAndVerifyLayer(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The path is parsed as a Uri, so both content and file uris are accepted.
            retriever.setDataSource(context, Uri.parse(path));
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // Without width and height metadata there is no video track to overlay.
            if (width == null || height == null) {
                return null;
            }
            Layer layer = Layer.createLayer(Layer.OVERLAY);
            layer.mPath = path;
            layer.mLayerWidth = Integer.parseInt(width);
            layer.mLayerHeight = Integer.parseInt(height);
            // A missing rotation counts as 0; a rotation that does not parse falls through to the
            // catch below.
            layer.mRotation = rotation == null ? 0 : Integer.parseInt(rotation);
            return layer;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // A failure while releasing is ignored so it cannot replace the result already chosen.
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * On the draw thread: makes the layer's external texture and SurfaceTexture, then hands the
     * layer to the listener (from the draw thread).
     */
    public boolean addOverlayLayer(final Layer layer, final LayerGeneratedListener listener) {
        // A null layer is rejected at once and nothing is queued.
        if (layer == null) {
            return false;
        }
        // The work goes through queue, not runOnDraw, so it runs in runPendingTasks before the
        // group decides whether this pass draws at all.
        queue(new Runnable() {
            @Override
            public void run() {
                // The previous layer's SurfaceTexture and texture are freed first; re-adding the
                // same layer object frees its own old texture.
                if (mLayer != null && mLayer.mSurfaceTexture != null) {
                    mLayer.mSurfaceTexture.release();
                    GLES20.glDeleteTextures(1, new int[]{mLayer.textureId}, 0);
                }
                int[] textures = new int[1];
                GLES20.glGenTextures(1, textures, 0);
                // SurfaceTexture frames need the external OES target, here set to linear filtering
                // and edge clamping.
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
                GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                layer.textureId = textures[0];
                layer.mSurfaceTexture = new SurfaceTexture(textures[0]);
                // The view is rebuilt, so re-adding a layer resets its corners to the full frame.
                layer.textureView = createTextureView(layer);
                mLayer = layer;
                // This runs after mLayer is set because updateLayer reads mLayer; its uniform
                // uploads wait for the next onDraw.
                updateLayer();
                if (listener != null) {
                    listener.onLayerGenerated(layer);
                }
            }
        });
        // True only means the work was queued, not that the texture exists yet.
        return true;
    }

    /**
     * A full-frame texture view: the overlay covers the image corner to corner.
     */
    public TextureView createTextureView(Layer layer) {
        TextureView textureView = new TextureView();
        textureView.setIsBaseVideo(true);
        // These corners are in the same order as the unit square in perspective, so the matrix
        // they give is the identity.
        textureView.setFirstPt(new Point(0, 0));
        textureView.setSecondPt(new Point(1, 0));
        textureView.setThirdPt(new Point(1, 1));
        textureView.setFourthPt(new Point(0, 1));
        // Strength 0.4 gives transparency 0.4, while a strength of 0 or less gives 1.
        textureView.setTransparency(layer.mStrength > 0 ? layer.mStrength : 1);
        return textureView;
    }

    /**
     * The row-major 3x3 matrix taking the unit square to the layer's corners.
     */
    public float[] getPerspectiveArray() {
        return mPerspective;
    }

    public void setBitmapWidth(int width) {
        mBitmapWidth = width;
    }

    public void setBitmapHeight(int height) {
        mBitmapHeight = height;
    }

    /**
     * Recomputes the perspective from the layer's corners and sends the layer's values.
     */
    public void updateLayer() {
        // Until addOverlayLayer's task has run there is nothing to send.
        if (mLayer == null || mLayer.textureView == null) {
            return;
        }
        // The matrix is computed on the caller's thread, and only the upload is deferred.
        perspective(mLayer.textureView, mPerspective);
        final float strength = mLayer.mStrength;
        final float blendMode = mLayer.blendMode;
        final float transparency = mLayer.textureView.getTransparency();
        // setUniformMatrix3f copies the array, so a later recomputation cannot change an upload
        // that is still queued.
        setUniformMatrix3f(mPerspectiveLocation, mPerspective);
        setFloat(mStrengthLocation, strength);
        setFloat(mBlendModeLocation, blendMode);
        setFloat(mTransparencyLocation, transparency);
    }

    static void perspective(TextureView textureView, float[] out) {
        // getPerspectiveTransform needs four points in each set, and the corner order must match
        // this square's order.
        MatOfPoint2f square = new MatOfPoint2f(new Point(0, 0), new Point(1, 0), new Point(1, 1), new Point(0, 1));
        MatOfPoint2f corners = new MatOfPoint2f(textureView.getPtArray().toArray(new Point[0]));
        Mat matrix = Imgproc.getPerspectiveTransform(square, corners);
        // The matrix is read row by row: i=5 reads row 1, column 2.
        for (int i = 0; i < 9; i++) {
            out[i] = (float) matrix.get(i / 3, i % 3)[0];
        }
        // OpenCV Mats hold native memory, which is released here rather than left to the garbage
        // collector.
        square.release();
        corners.release();
        matrix.release();
    }

    private void setUniformMatrix3f(final int location, final float[] matrix) {
        // The copy is taken now, on the caller's thread.
        final float[] copy = matrix.clone();
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Transpose is true because the array is row-major while GL stores matrices
                // column-major.
                GLES20.glUniformMatrix3fv(location, 1, true, copy, 0);
            }
        });
    }

    /**
     * The erase mask: white keeps the overlay, black removes it.
     */
    public void setMaskBitmap(final Bitmap bitmap) {
        // The task reads the field when it runs, so the newest bitmap set before the draw is
        // uploaded, and setting null afterwards makes a queued upload skip.
        mMaskBitmap = bitmap;
        if (bitmap == null) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (mMaskBitmap != null && !mMaskBitmap.isRecycled()) {
                    // Unit 2 is made active first so loadTexture's bind does not replace the
                    // textures on units 0 and 1.
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                    // Passing false keeps the bitmap, so later uploads can read it again.
                    mMaskTextureId = OpenGlUtils.loadTexture(mMaskBitmap, mMaskTextureId, false);
                }
            }
        });
    }

    /**
     * Latches the newest video frame into the layer texture.
     */
    @Override
    public void updateTexImage() {
        // Before the layer's texture exists there is no frame to latch.
        if (mLayer != null && mLayer.mSurfaceTexture != null) {
            mLayer.mSurfaceTexture.updateTexImage();
        }
    }

    /**
     * Draws the source (unit 0) with the layer's video (unit 1, at the layer's texture
     * coordinates, which carry its flips) and the mask (unit 2).
     */
    public void onDraw(int layerTextureId, int sourceTexture, FloatBuffer cubeBuffer, FloatBuffer layerTextureBuffer) {
        // The program must be in use before the queued uniform calls run, because they apply to
        // the current program.
        GLES20.glUseProgram(getProgram());
        runPendingOnDrawTasks();
        // Before init or after destroy, queued uniform calls are still drained but nothing is
        // drawn.
        if (!isInitialized()) {
            return;
        }
        // The base draw binds unit 0 to the source, so the layer goes to unit 1 and the mask to
        // unit 2.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, layerTextureId);
        GLES20.glUniform1i(mLayerTextureLocation, 1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mMaskTextureId);
        GLES20.glUniform1i(mMaskTextureLocation, 2);
        layerTextureBuffer.position(0);
        GLES20.glVertexAttribPointer(mLayerCoordinateLocation, 2, GLES20.GL_FLOAT, false, 0, layerTextureBuffer);
        GLES20.glEnableVertexAttribArray(mLayerCoordinateLocation);
        // The prebuilt flipped buffer is used for the source instead of a caller's buffer; the
        // pending queue is already empty when the base draw drains it again.
        onDraw(sourceTexture, cubeBuffer, mSourceTextureBuffer);
        // The attribute is disabled so later passes with other programs do not read from it.
        GLES20.glDisableVertexAttribArray(mLayerCoordinateLocation);
    }
}
