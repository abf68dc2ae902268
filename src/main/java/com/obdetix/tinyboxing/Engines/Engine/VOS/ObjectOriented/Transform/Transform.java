package com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Transform;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Quaternion.Quaternion;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3;

/**
 * Position, rotation and scale of a GameObject, relative to its parent's transform. The world
 * update walk sets parent. forward() is the local +Z axis in world space, right() the local +X.
 */
public class Transform {

    @Expose
    public Vector3 position = new Vector3();
    @Expose
    public Quaternion rotation = Quaternion.identity();
    @Expose
    public Vector3 scale = new Vector3(1, 1, 1);
    /**
     * A static object does not move, so its mesh can be batched with others.
     */
    @Expose
    public boolean isStatic = false;

    public transient Transform parent;

    private transient MatrixPack matrixPack;

    public Transform() {
    }

    public MatrixPack getMatrixPack() {
        if (matrixPack == null) {
            matrixPack = new MatrixPack(this);
        }
        return matrixPack;
    }

    public Vector3 getScale() {
        return scale;
    }

    public boolean isStaticOrForced() {
        return isStatic;
    }

    public void setFrom(com.jme3.math.Transform transform) {
        position = new Vector3(transform.getTranslation());
        rotation = new Quaternion(transform.getRotation());
        scale = new Vector3(transform.getScale());
    }

    public Vector3 getGlobalPosition() {
        float[] m = getMatrixPack().getGlobalMatrix();
        return new Vector3(m[12], m[13], m[14]);
    }

    public Vector3 getGlobalScale() {
        float[] m = getMatrixPack().getGlobalMatrix();
        return new Vector3(column(m, 0).lengthF(), column(m, 1).lengthF(), column(m, 2).lengthF());
    }

    public Vector3 forward() {
        return column(getMatrixPack().getGlobalMatrix(), 2).normalize();
    }

    public Vector3 right() {
        return column(getMatrixPack().getGlobalMatrix(), 0).normalize();
    }

    private static Vector3 column(float[] m, int c) {
        return new Vector3(m[c * 4], m[c * 4 + 1], m[c * 4 + 2]);
    }
}
