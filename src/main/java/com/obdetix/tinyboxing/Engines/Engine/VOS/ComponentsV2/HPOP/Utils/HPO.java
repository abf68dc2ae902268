package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.HPOP.Utils;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3;

/**
 * One object of an HPOP pool: its position and model matrix. lastFrameDistance is the squared
 * distance to the viewer measured when it was last drawn.
 */
public class HPO {
    @Expose
    private Vector3 position;
    @Expose
    private float[] matrix;

    private transient float lastFrameDistance;

    public HPO(Vector3 position, float[] matrix) {
        this.position = position;
        this.matrix = matrix;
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
