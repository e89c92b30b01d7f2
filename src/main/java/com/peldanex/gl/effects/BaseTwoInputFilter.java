/*
 * Adds a second texture with its own coordinates to a BaseFilter. The bitmap is stored on the
 * instance and uploaded to unit 3 on the GL thread through runOnDraw. onInit re-queues that
 * upload, so a bitmap given before init, or kept across a new init, still reaches the shader.
 * Before every draw, onDrawArraysPre binds that texture, points the sampler at unit 3 and feeds
 * the coordinates built by setRotation to inputTextureCoordinate2.
 */
package com.peldanex.gl.effects;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.peldanex.WobbleStrings;
import com.peldanex.gl.BaseFilter;
import com.peldanex.gl.OpenGlUtils;
import com.peldanex.gl.util.TextureRotationUtil;

import jp.co.cyberagent.android.gpuimage.util.Rotation;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A filter with a second image (GPUImage's GPUImageTwoInputFilter): inputImageTexture2 on texture
 * unit 3, read at inputTextureCoordinate2.
 */
public class BaseTwoInputFilter extends BaseFilter {

    private int mFilterSecondTextureCoordinateAttribute;
    private int mFilterInputTextureUniform2;
    private int mFilterSourceTexture2 = OpenGlUtils.NO_TEXTURE;
    /**
     * Eight floats of (s, t) pairs held as raw bytes; glVertexAttribPointer reads them as
     * GL_FLOAT.
     */
    private ByteBuffer mTexture2CoordinatesBuffer;
    private Bitmap mBitmap;

    public BaseTwoInputFilter(String fragmentShader) {
        this(WobbleStrings.getShaderString(WobbleStrings.CONST_TWO_INPUT_VERTEX_SHADER), fragmentShader);
    }

    public BaseTwoInputFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        setRotation(Rotation.NORMAL, false, false);
    }

    @Override
    public void onInit() {
        super.onInit();
        mFilterSecondTextureCoordinateAttribute = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        mFilterInputTextureUniform2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        GLES20.glEnableVertexAttribArray(mFilterSecondTextureCoordinateAttribute);
        if (mBitmap != null && !mBitmap.isRecycled()) {
            setBitmap(mBitmap);
        }
    }

    public void setBitmap(final Bitmap bitmap) {
        // A recycled bitmap is rejected and the previous one kept. Null clears the stored bitmap
        // without touching the texture already on the GPU.
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }
        mBitmap = bitmap;
        if (mBitmap == null) {
            return;
        }
        runOnDraw(new Runnable() {
            public void run() {
                // mBitmap is read when the task runs, not when it was queued, so a later setBitmap
                // or recycleBitmap before the next draw decides what is uploaded, and a cleared
                // bitmap uploads nothing.
                if (mBitmap == null) {
                    return;
                }
                // Each new bitmap replaces the texture, deleting the old one first.
                if (mFilterSourceTexture2 != OpenGlUtils.NO_TEXTURE) {
                    GLES20.glDeleteTextures(1, new int[]{mFilterSourceTexture2}, 0);
                }
                // Unit 3 is active during the upload, matching the unit the draw binds this
                // texture to.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                mFilterSourceTexture2 = OpenGlUtils.loadTextureNearest(mBitmap, OpenGlUtils.NO_TEXTURE, false);
            }
        });
    }

    public void recycleBitmap() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            // Only the reference is cleared; the GPU texture stays until it is replaced or
            // destroyed.
            mBitmap = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(1, new int[]{mFilterSourceTexture2}, 0);
        mFilterSourceTexture2 = OpenGlUtils.NO_TEXTURE;
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glEnableVertexAttribArray(mFilterSecondTextureCoordinateAttribute);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFilterSourceTexture2);
        GLES20.glUniform1i(mFilterInputTextureUniform2, 3);
        // Rewound before each draw so GL always reads from the first coordinate.
        mTexture2CoordinatesBuffer.position(0);
        GLES20.glVertexAttribPointer(mFilterSecondTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, mTexture2CoordinatesBuffer);
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] buffer = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        // 32 bytes hold the eight floats of four corners; each call replaces the buffer rather
        // than refilling it.
        ByteBuffer bBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder());
        FloatBuffer fBuffer = bBuffer.asFloatBuffer();
        fBuffer.put(buffer);
        fBuffer.flip();
        mTexture2CoordinatesBuffer = bBuffer;
    }
}
