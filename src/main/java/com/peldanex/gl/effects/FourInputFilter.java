/*
 * Adds a fourth texture input, sampled on unit 7, on top of ThreeInputFilter, and the caller
 * supplies both shaders. onInit finds the inputTextureCoordinate4 attribute and the
 * inputImageTexture4 sampler, and setFourthBitmap queues the upload to the GL thread. setRotation
 * builds the coordinate buffer, and onDrawArraysPre binds the texture and buffer before each draw,
 * so setRotation must run before drawing.
 */
package com.peldanex.gl.effects;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.peldanex.gl.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import com.peldanex.gl.util.TextureRotationUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FourInputFilter extends ThreeInputFilter {

    public int mFilterFourthTextureCoordinateAttribute;
    public int mFilterInputTextureUniform4;
    /**
     * -1 means no texture has been uploaded yet or the texture was deleted.
     */
    public int mFilterSourceTexture4 = -1;

    /**
     * This field is private, so a subclass that keeps its own bitmap field does not share it.
     */
    private Bitmap mBitmap;
    private ByteBuffer mTexture4CoordinatesBuffer;

    public FourInputFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);

    }

    public Bitmap getFourthBitmap() {
        return mBitmap;
    }

    /**
     * Deletes the fourth texture after the superclass cleanup and resets the id to -1.
     */
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(1, new int[]{mFilterSourceTexture4}, 0);
        this.mFilterSourceTexture4 = -1;
    }

    /**
     * The buffer is rewound because glVertexAttribPointer starts reading at the buffer's current
     * position.
     */
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glEnableVertexAttribArray(this.mFilterFourthTextureCoordinateAttribute);
        // GL_TEXTURE7 is matched by the uniform value 7.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE7);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.mFilterSourceTexture4);
        GLES20.glUniform1i(this.mFilterInputTextureUniform4, 7);
        ((Buffer) this.mTexture4CoordinatesBuffer).position(0);
        GLES20.glVertexAttribPointer(this.mFilterFourthTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, this.mTexture4CoordinatesBuffer);
    }

    /**
     * A bitmap set before the program existed is queued again here for upload.
     */
    public void onInit() {
        super.onInit();
        this.mFilterFourthTextureCoordinateAttribute =
                GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate4");
        this.mFilterInputTextureUniform4 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture4");
        GLES20.glEnableVertexAttribArray(this.mFilterFourthTextureCoordinateAttribute);
        if (!(this.mBitmap == null || this.mBitmap.isRecycled())) {
            setFourthBitmap(this.mBitmap);
        }
    }

    @Override
    public void recycleBitmap() {
        if (this.mBitmap != null && !this.mBitmap.isRecycled()) {
            this.mBitmap.recycle();
            this.mBitmap = null;
        }
    }

    @Override
    public void resetLastBitmap() {

    }

    /**
     * Recycled bitmaps are ignored, and null only clears the field. The deferred runnable uploads
     * whatever bitmap the field holds when the GL thread runs it, and it deletes any earlier
     * texture first so the old id is not left allocated.
     */
    public void setFourthBitmap(final Bitmap bitmap) {
        if (bitmap == null || !bitmap.isRecycled()) {
            this.mBitmap = bitmap;
            if (this.mBitmap != null) {
                runOnDraw(new Runnable() {
                    public void run() {
                        if (FourInputFilter.this.mBitmap == null) {
                            return;
                        }
                        if (FourInputFilter.this.mFilterSourceTexture4 != -1) {
                            GLES20.glDeleteTextures(1, new int[]{FourInputFilter.this.mFilterSourceTexture4}, 0);
                        }
                        // Unit 7 is made active so the upload binds on the unit that
                        // onDrawArraysPre samples from.
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE7);
                        FourInputFilter.this.mFilterSourceTexture4 = OpenGlUtils.loadTextureNearest(FourInputFilter.this.mBitmap, -1, false);
                    }
                });
            }
        }
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        super.setRotation(rotation, flipHorizontal, flipVertical);
        float[] textureCords = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        // Eight floats hold one s,t pair for each of four vertices, stored in native order for GL.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(32);
        ByteBuffer byteOrder = byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = byteOrder.asFloatBuffer();
        floatBuffer.put(textureCords);
        ((Buffer) floatBuffer).flip();
        mTexture4CoordinatesBuffer = byteBuffer;
    }
}
