/*
 * Extends the four-input filter with fifth and sixth texture inputs on units 8 and 9. A fixed
 * vertex shader passes six coordinate sets to a fragment shader that the caller supplies. onInit
 * looks up the new locations once the program exists, setRotation builds the coordinate buffers,
 * and onDrawArraysPre binds both textures and buffers before each draw, so setRotation has to run
 * before the first draw. The fifth texture is uploaded from a bitmap on the GL thread, and the
 * sixth uses whatever id is stored in its public field.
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

public class FiveInputFilter extends FourInputFilter {
    /**
     * Each inputTextureCoordinateN attribute is copied to a matching varying. The fragment shader
     * has to use these varying names and declare inputImageTexture5 and inputImageTexture6 for the
     * lookups in onInit to find them.
     */
    private static final String fiveInputVertexShader = "" +
        "attribute vec4 position;\n" +
        "attribute vec4 inputTextureCoordinate;\n" +
        "attribute vec4 inputTextureCoordinate2;\n" +
        "attribute vec4 inputTextureCoordinate3;\n" +
        "attribute vec4 inputTextureCoordinate4;\n" +
        "attribute vec4 inputTextureCoordinate5;\n" +
        "attribute vec4 inputTextureCoordinate6;\n" +
        "varying vec2 textureCoordinate;\n" +
        "varying vec2 textureCoordinate2;\n" +
        "varying vec2 textureCoordinate3;\n" +
        "varying vec2 textureCoordinate4;\n" +
        "varying vec2 textureCoordinate5;\n" +
        "varying vec2 textureCoordinate6;\n" +
        " \n" +
        "void main()\n" +
        "{\n" +
        "    gl_Position = position;\n" +
        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
        "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
        "    textureCoordinate3 = inputTextureCoordinate3.xy;\n" +
        "    textureCoordinate4 = inputTextureCoordinate4.xy;\n" +
        "    textureCoordinate5 = inputTextureCoordinate5.xy;\n" +
        "    textureCoordinate6 = inputTextureCoordinate6.xy;\n" +
        "}";
    public int mFilterFiveTextureCoordinateAttribute;
    public int mFilterInputTextureUniform5;
    public int mFilterSixTextureCoordinateAttribute;
    public int mFilterInputTextureUniform6;
    /**
     * -1 means no texture exists; onDestroy resets these ids to it and setFifthBitmap tests
     * against it.
     */
    public int mFilterSourceTexture5 = -1;
    public int mFilterSourceTexture6 = -1;
    /**
     * This field is private, so it is separate from the fourth bitmap that FourInputFilter keeps.
     */
    private Bitmap mBitmap;
    /**
     * Direct, native-order buffers of eight floats, replaced on every setRotation call.
     */
    private ByteBuffer mTexture5CoordinatesBuffer;
    private ByteBuffer mTexture6CoordinatesBuffer;

    public FiveInputFilter(String fragmentShader) {
        super(fiveInputVertexShader, fragmentShader);

    }

    public Bitmap getFifthBitmap() {
        return mBitmap;
    }

    /**
     * Runs the superclass teardown first, then deletes textures 5 and 6 and resets both ids to -1.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(1, new int[]{mFilterSourceTexture5}, 0);
        this.mFilterSourceTexture5 = -1;
        GLES20.glDeleteTextures(1, new int[]{mFilterSourceTexture6}, 0);
        this.mFilterSourceTexture6 = -1;
    }

    /**
     * Called before each draw, after the superclass has bound its own inputs. Each buffer is
     * rewound to position 0 because glVertexAttribPointer reads from the buffer's current
     * position.
     */
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glEnableVertexAttribArray(this.mFilterFiveTextureCoordinateAttribute);
        // The sampler uniform is set to 8 to match GL_TEXTURE8.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE8);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.mFilterSourceTexture5);
        GLES20.glUniform1i(this.mFilterInputTextureUniform5, 8);
        ((Buffer) this.mTexture5CoordinatesBuffer).position(0);
        // Two floats per vertex, packed tightly (stride 0).
        GLES20.glVertexAttribPointer(this.mFilterFiveTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, this.mTexture5CoordinatesBuffer);
        GLES20.glEnableVertexAttribArray(this.mFilterSixTextureCoordinateAttribute);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE9);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.mFilterSourceTexture6);
        GLES20.glUniform1i(this.mFilterInputTextureUniform6, 9);
        ((Buffer) this.mTexture6CoordinatesBuffer).position(0);
        GLES20.glVertexAttribPointer(this.mFilterSixTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, this.mTexture6CoordinatesBuffer);
    }

    /**
     * The locations can only be read after super.onInit has built the program. A bitmap set before
     * initialisation is queued again here, so it is uploaded once GL is ready.
     */
    public void onInit() {
        super.onInit();
        this.mFilterFiveTextureCoordinateAttribute = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate5");
        this.mFilterInputTextureUniform5 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture5");
        GLES20.glEnableVertexAttribArray(this.mFilterFiveTextureCoordinateAttribute);
        if (!(this.mBitmap == null || this.mBitmap.isRecycled())) {
            setFifthBitmap(this.mBitmap);
        }

        this.mFilterSixTextureCoordinateAttribute = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate6");
        this.mFilterInputTextureUniform6 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture6");
        GLES20.glEnableVertexAttribArray(this.mFilterSixTextureCoordinateAttribute);
    }

    /**
     * Recycles only the fifth bitmap held by this class and drops the reference; the GPU texture
     * made from it remains until onDestroy.
     */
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
     * A recycled bitmap is ignored, and null clears the field without deleting the texture. A
     * non-null bitmap is uploaded later on the GL thread, and the runnable reads the field rather
     * than the argument. Two calls before one draw therefore each upload the latest bitmap, and
     * the second deletes the texture the first just made.
     */
    public void setFifthBitmap(final Bitmap bitmap) {
        if (bitmap == null || !bitmap.isRecycled()) {
            this.mBitmap = bitmap;
            if (this.mBitmap != null) {
                runOnDraw(new Runnable() {
                    public void run() {
                        if (FiveInputFilter.this.mBitmap == null) {
                            return;
                        }
                        if (FiveInputFilter.this.mFilterSourceTexture5 != -1) {
                            GLES20.glDeleteTextures(1, new int[]{FiveInputFilter.this.mFilterSourceTexture5}, 0);
                        }
                        // Makes unit 8 active so the upload binds on the same unit that
                        // onDrawArraysPre samples from.
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE8);
                        FiveInputFilter.this.mFilterSourceTexture5 = OpenGlUtils.loadTextureNearest(FiveInputFilter.this.mBitmap, -1, false);
                    }
                });
            }
        }
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        super.setRotation(rotation, flipHorizontal, flipVertical);
        float[] textureCords = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        // 32 bytes hold eight floats, one s,t pair for each of four vertices, in the native byte
        // order that GL expects for client arrays.
        ByteBuffer buffer5ByteBuffer = ByteBuffer.allocateDirect(32);
        ByteBuffer byteOrder = buffer5ByteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer buffer5FloatBuffer = byteOrder.asFloatBuffer();
        buffer5FloatBuffer.put(textureCords);
        ((Buffer) buffer5FloatBuffer).flip();
        mTexture5CoordinatesBuffer = buffer5ByteBuffer;
        // The sixth set comes from the same rotation and flips, so textures 5 and 6 are sampled
        // with the same orientation.
        float[] naturalTextureCords1 = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        ByteBuffer buffer6ByteBuffer = ByteBuffer.allocateDirect(32);
        ByteBuffer byteOrder1 = buffer6ByteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer buffer6FloatBuffer = byteOrder1.asFloatBuffer();
        buffer6FloatBuffer.put(naturalTextureCords1);
        ((Buffer) buffer6FloatBuffer).flip();
        mTexture6CoordinatesBuffer = buffer6ByteBuffer;
    }
}
