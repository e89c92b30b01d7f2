/*
 * Extends a two-input filter with a third texture made from a bitmap. setLastBitmap keeps the
 * bitmap and queues its upload on texture unit 4. onInit finds the third attribute and sampler and
 * uploads a kept bitmap again. setRotation builds the coordinates for the third input, and
 * onDrawArraysPre binds the texture, sampler and coordinates before each draw. setRotation has to
 * run before the first draw, because only it creates the buffer read there.
 */
package com.peldanex.gl.effects;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.peldanex.gl.OpenGlUtils;
import com.peldanex.gl.util.TextureRotationUtil;

import jp.co.cyberagent.android.gpuimage.util.Rotation;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Adds a third input, the "last" bitmap: inputImageTexture3 on texture unit 4, read at
 * inputTextureCoordinate3.
 */
public class ThreeInputFilter extends BaseTwoInputFilter {

    private int mFilterThirdTextureCoordinateAttribute;
    private int mFilterInputTextureUniform3;
    private int mFilterSourceTexture3 = OpenGlUtils.NO_TEXTURE;
    private ByteBuffer mTexture3CoordinatesBuffer;
    /**
     * Kept so onInit can upload it again and recycleBitmap can free it.
     */
    private Bitmap mLastBitmap;

    public ThreeInputFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        mFilterThirdTextureCoordinateAttribute = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate3");
        mFilterInputTextureUniform3 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture3");
        GLES20.glEnableVertexAttribArray(mFilterThirdTextureCoordinateAttribute);
        // A bitmap set before initialization, or kept from an earlier one, is uploaded again for
        // this program.
        if (mLastBitmap != null && !mLastBitmap.isRecycled()) {
            setLastBitmap(mLastBitmap);
        }
    }

    /**
     * Recycled bitmaps are ignored; the upload runs on the draw thread and replaces the texture.
     */
    public void setLastBitmap(final Bitmap bitmap) {
        // A recycled bitmap is ignored and the current one stays in place; null falls through and
        // clears the field.
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }
        mLastBitmap = bitmap;
        // Clearing with null keeps the existing texture; resetLastBitmap is what deletes it.
        if (mLastBitmap == null) {
            return;
        }
        runOnDraw(new Runnable() {
            public void run() {
                // Checked again because the bitmap can be recycled between queueing this task and
                // running it.
                if (bitmap.isRecycled()) {
                    return;
                }
                // The previous texture is deleted first, so repeated calls do not build up
                // textures.
                if (mFilterSourceTexture3 != OpenGlUtils.NO_TEXTURE) {
                    GLES20.glDeleteTextures(1, new int[]{mFilterSourceTexture3}, 0);
                }
                GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
                mFilterSourceTexture3 = OpenGlUtils.loadTextureNearest(bitmap, OpenGlUtils.NO_TEXTURE, false);
            }
        });
    }

    /**
     * Drops the last bitmap and its texture.
     */
    public void resetLastBitmap() {
        mLastBitmap = null;
        runOnDraw(new Runnable() {
            public void run() {
                GLES20.glDeleteTextures(1, new int[]{mFilterSourceTexture3}, 0);
                mFilterSourceTexture3 = OpenGlUtils.NO_TEXTURE;
            }
        });
    }

    @Override
    public void recycleBitmap() {
        super.recycleBitmap();
        // Only the bitmap object is freed; the texture built from it stays until resetLastBitmap
        // or onDestroy.
        if (mLastBitmap != null && !mLastBitmap.isRecycled()) {
            mLastBitmap.recycle();
            mLastBitmap = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(1, new int[]{mFilterSourceTexture3}, 0);
        mFilterSourceTexture3 = OpenGlUtils.NO_TEXTURE;
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glEnableVertexAttribArray(mFilterThirdTextureCoordinateAttribute);
        // Unit 4 here must match the 4 given to the sampler two lines below.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFilterSourceTexture3);
        GLES20.glUniform1i(mFilterInputTextureUniform3, 4);
        // Rewinds so GL reads from the first coordinate.
        mTexture3CoordinatesBuffer.position(0);
        GLES20.glVertexAttribPointer(mFilterThirdTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, mTexture3CoordinatesBuffer);
    }

    @Override
    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        super.setRotation(rotation, flipHorizontal, flipVertical);
        // 32 bytes hold 8 floats: four (x, y) pairs, one per corner of the quad.
        ByteBuffer bBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder());
        FloatBuffer fBuffer = bBuffer.asFloatBuffer();
        fBuffer.put(TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical));
        // Sets the float view's limit to the 8 floats just written.
        fBuffer.flip();
        mTexture3CoordinatesBuffer = bBuffer;
    }
}
