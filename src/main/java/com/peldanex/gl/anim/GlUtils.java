package com.peldanex.gl.anim;

import android.opengl.GLES20;

/**
 * GL error check for the export pipeline.
 */
class GlUtils {

    /**
     * Throws when GL has recorded an error since the last check.
     */
    static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(op + ": glError " + error);
        }
    }
}
