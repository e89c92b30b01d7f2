/*
 * Keeps a 4x4 colour matrix that accumulates saturation and hue-rotation adjustments and pushes it
 * to the inherited filter after every change. Each of saturate, hueRotate and reset changes the
 * shared matrix field, then calls uploadMatrix, which flattens it into glMatrix for
 * setColorMatrix. New adjustments are multiplied onto the current matrix instead of replacing it,
 * so only reset returns to identity. A colour is treated as a row vector (r, g, b, 1) multiplied
 * on the left, so each new factor applies after the existing ones.
 */
package com.dorroro.adjustment;

public class ColorMatrixAdjustment extends ColorMatrixFilter {

    private float pointX;
    private float pointY;
    private float pointZ;

    /**
     * Never written; reset copies it element by element into matrix, so the two arrays never
     * alias.
     */
    private float[][] identity = new float[][]{
            new float[]{1,0,0,0},
            new float[]{0,1,0,0},
            new float[]{0,0,1,0},
            new float[]{0,0,0,1},
    };

    /**
     * Running product of every adjustment since the last reset.
     */
    private float[][] matrix = new float[][]{
            new float[]{1,0,0,0},
            new float[]{0,1,0,0},
            new float[]{0,0,1,0},
            new float[]{0,0,0,1},
    };

    private float[] glMatrix = new float[16];

    public ColorMatrixAdjustment(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    /**
     * Adds x times the first component and y times the second into the third; applyHueRotate uses
     * it as a shear and later undoes it with the negated amounts.
     */
    private void translate(float[][] m, float x, float y) {
        float m1[][] = new float[][]{
                new float[]{1, 0, x, 0},
                new float[]{0, 1, y, 0},
                new float[]{0, 0, 1, 0},
                new float[]{0, 0, 0, 1}
        };
        multiply(m1, m, m);
    }

    public void uploadMatrix() {
        // flipping the rows and columns...
        for (int i=0; i<4; i++) {
            for (int j=0; j<4; j++) {
                // Index i*4+j takes row j, column i, so each run of four entries is one column of
                // matrix.
                glMatrix[i*4+j] = matrix[j][i];
            }
        }
        setColorMatrix(glMatrix);
    }

    public void saturate(float saturation) {
        applySaturation(matrix, saturation);
        uploadMatrix();
    }

    public void hueRotate(float degrees) {
        applyHueRotate(matrix, degrees);
        uploadMatrix();
    }


    public void reset() {
        for (int i=0; i<4; i++) {
            for (int j=0; j<4; j++) {
                matrix[i][j] = identity[i][j];
            }
        }
        uploadMatrix();
    }

    // out = b * a
    private void multiply(float[][] a, float[][] b, float[][] out) {
        // Results go to temp first because every caller passes the same array as b and out;
        // writing out directly would overwrite entries of b that are still needed.
        float[][] temp = new float[4][4];
        for (int i=0; i<4; i++) {
            for (int j=0; j<4; j++) {
                temp[i][j] = b[i][0] * a[0][j]
                        + b[i][1] * a[1][j]
                        + b[i][2] * a[2][j]
                        + b[i][3] * a[3][j];
            }
        }
        for (int i=0; i<4; i++) {
            for (int j=0; j<4; j++) {
                out[i][j] = temp[i][j];
            }
        }
    }

    private void applySaturation(float[][] m, float saturation) {
        float m1[][] = new float[4][4];
        // With saturation 0 each output channel becomes 0.3r + 0.59g + 0.11b (grey), with 1 the
        // matrix is identity, and above 1 each channel moves away from that grey value.
        float inv = 1-saturation;
        float R = 0.3f*inv;
        float G = 0.59f*inv;
        float B = 0.11f*inv;
        m1[0][0] = R+saturation;
        m1[0][1] = R;
        m1[0][2] = R;
        m1[0][3] = 0;

        m1[1][0] = G;
        m1[1][1] = G+saturation;
        m1[1][2] = G;
        m1[1][3] = 0;

        m1[2][0] = B;
        m1[2][1] = B;
        m1[2][2] = B+saturation;
        m1[2][3] = 0;

        m1[3][0] = 0;
        m1[3][1] = 0;
        m1[3][2] = 0;
        m1[3][3] = 1;

        multiply(m1, m, m);
    }

    private void rotateZ(float[][] m, float s, float c) {
        float m1[][] = new float[4][4];
        m1[0][0] = c;
        m1[0][1] = s;
        m1[0][2] = 0;
        m1[0][3] = 0;

        m1[1][0] = -s;
        m1[1][1] = c;
        m1[1][2] = 0;
        m1[1][3] = 0;

        m1[2][0] = 0;
        m1[2][1] = 0;
        m1[2][2] = 1;
        m1[2][3] = 0;

        m1[3][0] = 0;
        m1[3][1] = 0;
        m1[3][2] = 0;
        m1[3][3] = 1;
        multiply(m1, m, m);
    }

    private void rotateX(float[][] m, float s, float c) {
        float m1[][] = new float[4][4];
        m1[0][0] = 1;
        m1[0][1] = 0;
        m1[0][2] = 0;
        m1[0][3] = 0;

        m1[1][0] = 0;
        m1[1][1] = c;
        m1[1][2] = s;
        m1[1][3] = 0;

        m1[2][0] = 0;
        m1[2][1] = -s;
        m1[2][2] = c;
        m1[2][3] = 0;

        m1[3][0] = 0;
        m1[3][1] = 0;
        m1[3][2] = 0;
        m1[3][3] = 1;
        multiply(m1, m, m);
    }

    private void rotateY(float[][] m, float s, float c) {
        float m1[][] = new float[][] {
                new float[]{c,0,-s,0},
                new float[]{0,1,0,0},
                new float[]{s,0,c,0},
                new float[]{0,0,0,1}
        };
        multiply(m1, m, m);
    }

    private void applyHueRotate(float[][] m, float value) {
        float m1[][] = new float[][] {
                new float[]{1,0,0,0},
                new float[]{0,1,0,0},
                new float[]{0,0,1,0},
                new float[]{0,0,0,1}
        };

        // Rotating 45° about the first axis, then by these values about the second, maps the grey
        // direction (1,1,1) to (0,0,√3), so the later rotateZ turns colours about the grey axis.
        float rX = 1/(float)Math.sqrt(2);
        float rC = 1/(float)Math.sqrt(2);
        rotateX(m1, rX, rC);

        float rY = -1/(float)Math.sqrt(3);
        float rD = (float)Math.sqrt(2)/(float)Math.sqrt(3);
        rotateY(m1, rY, rD);

        // The luminance weights are pushed through the two rotations; the ratios of the first two
        // results to the third set the shear applied around the Z rotation.
        transformPoint(m1, 0.3f, 0.59f, 0.11f);
        float hueX = pointX/pointZ;
        float hueY = pointY/pointZ;

        translate(m1, hueX, hueY);
        double radians = value * Math.PI / 180;
        float s = (float)Math.sin(radians);
        float c = (float)Math.cos(radians);
        rotateZ(m1, s, c);

        // Shear and both rotations are undone in reverse order with negated sines, so only the
        // turn about the grey axis remains when m1 is multiplied onto m.
        translate(m1, -hueX, -hueY);
        rotateY(m1, -rY, rD);
        rotateX(m1, -rX, rC);

        multiply(m1, m, m);
    }

    private void transformPoint(float[][] m, float x, float y, float z) {
        // Multiplies the row vector (x, y, z, 1) by m and leaves the result in pointX, pointY and
        // pointZ for the caller to read right away.
        pointX = m[0][0] * x + m[1][0] * y + m[2][0] * z + m[3][0];
        pointY = m[0][1] * x + m[1][1] * y + m[2][1] * z + m[3][1];
        pointZ = x * m[0][2] + y * m[1][2] + z * m[2][2] + m[3][2];
    }
}
