package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.HPOP.Utils;

import android.opengl.Matrix;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3;

/**
 * One object of an HPOP pool: its world position, and the model matrix baked from it.
 * lastFrameDistance is the squared distance to the viewer measured when it was last drawn.
 */
public class HPO {
    @Expose
    private Vector3 position = new Vector3();

    private transient float[] matrix;
    private transient float lastFrameDistance;

    /**
     * Gson builds a loaded HPO through this, so the position defaults to the origin.
     */
    private HPO() {
    }

    /**
     * Sets the matrix to a translation to the position.
     */
    public void bake() {
        float[] baked = new float[16];
        Matrix.setIdentityM(baked, 0);
        Matrix.translateM(baked, 0, position.x, position.y, position.z);
        matrix = baked;
    }

    public Vector3 getPosition() {
        return position;
    }

    public float[] getMatrix() {
        return matrix;
    }

    public float getLastFrameDistance() {
        return lastFrameDistance;
    }

    public void setLastFrameDistance(float lastFrameDistance) {
        this.lastFrameDistance = lastFrameDistance;
    }
}
