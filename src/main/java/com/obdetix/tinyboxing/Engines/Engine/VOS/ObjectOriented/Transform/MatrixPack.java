package com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Transform;

import android.opengl.Matrix;

import com.obdetix.tinyboxing.Engines.Utils.Mathematicals.MatrixUtils;

/**
 * The matrices of one Transform, column-major float[16] as android.opengl.Matrix uses.
 */
public class MatrixPack {

    private final Transform transform;
    private final float[] localMatrix = new float[16];
    private final float[] globalMatrix = new float[16];
    private final float[] rotationMatrix = new float[16];

    public MatrixPack(Transform transform) {
        this.transform = transform;
    }

    /**
     * Translation, then rotation, then scale of the transform.
     */
    public float[] getLocalMatrix() {
        Matrix.setIdentityM(localMatrix, 0);
        Matrix.translateM(localMatrix, 0, transform.position.x, transform.position.y, transform.position.z);
        MatrixUtils.rotate(localMatrix, rotationMatrix, transform.rotation);
        MatrixUtils.scale(localMatrix, transform.scale.x, transform.scale.y, transform.scale.z);
        return localMatrix;
    }

    /**
     * The local matrix times the global matrix of every parent up the chain. It is worked out on
     * each call, into the same array.
     */
    public float[] getGlobalMatrix() {
        float[] local = getLocalMatrix();
        if (transform.parent == null) {
            System.arraycopy(local, 0, globalMatrix, 0, 16);
        } else {
            Matrix.multiplyMM(globalMatrix, 0, transform.parent.getMatrixPack().getGlobalMatrix(), 0, local, 0);
        }
        return globalMatrix;
    }
}
