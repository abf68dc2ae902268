package com.obdetix.tinyboxing.Engines.Utils.Mathematicals;

import android.opengl.Matrix;

import com.obdetix.tinyboxing.Engines.Engine.VOS.Quaternion.Quaternion;

import java.util.Arrays;

/**
 * Column-major 4x4 float[16] matrices, as android.opengl.Matrix uses. translate, rotate and scale
 * multiply on the right, so they act on the vertices before what the matrix already holds.
 */
public class MatrixUtils {

    /**
     * Same content. Two nulls are equal; a null and an array are not.
     */
    public static boolean equals(float[] a, float[] b) {
        return Arrays.equals(a, b);
    }

    /**
     * Copies src into dst; does nothing when either is null.
     */
    public static void copy(float[] src, float[] dst) {
        if (src == null || dst == null) return;
        System.arraycopy(src, 0, dst, 0, Math.min(src.length, dst.length));
    }

    /**
     * Translates by (value, value, value).
     */
    public static void translate(float[] m, float value) {
        Matrix.translateM(m, 0, value, value, value);
    }

    /**
     * Scales all three axes by value.
     */
    public static void scale(float[] m, float value) {
        Matrix.scaleM(m, 0, value, value, value);
    }

    public static void scale(float[] m, float x, float y, float z) {
        Matrix.scaleM(m, 0, x, y, z);
    }

    public static void rotate(float[] m, Quaternion q) {
        rotate(m, new float[16], q);
    }

    /**
     * Writes the rotation matrix of q into rotationMatrix, then multiplies m by it.
     */
    public static void rotate(float[] m, float[] rotationMatrix, Quaternion q) {
        float w = q.w, x = q.x, y = q.y, z = q.z;
        Matrix.setIdentityM(rotationMatrix, 0);
        rotationMatrix[0] = 1 - 2 * (y * y + z * z);
        rotationMatrix[1] = 2 * (x * y + w * z);
        rotationMatrix[2] = 2 * (x * z - w * y);
        rotationMatrix[4] = 2 * (x * y - w * z);
        rotationMatrix[5] = 1 - 2 * (x * x + z * z);
        rotationMatrix[6] = 2 * (y * z + w * x);
        rotationMatrix[8] = 2 * (x * z + w * y);
        rotationMatrix[9] = 2 * (y * z - w * x);
        rotationMatrix[10] = 1 - 2 * (x * x + y * y);
        float[] result = new float[16];
        Matrix.multiplyMM(result, 0, m, 0, rotationMatrix, 0);
        System.arraycopy(result, 0, m, 0, 16);
    }
}
