package com.obdetix.tinyboxing.Engines.Engine.VOS.Quaternion;

import com.google.gson.annotations.Expose;

/**
 * Rotation quaternion (w, x, y, z). MatrixUtils.rotate reads it as a unit quaternion.
 */
public class Quaternion {
    @Expose
    public float w;
    @Expose
    public float x;
    @Expose
    public float y;
    @Expose
    public float z;

    public Quaternion() {
    }

    public Quaternion(float w, float x, float y, float z) {
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Quaternion(com.jme3.math.Quaternion q) {
        this(q.getW(), q.getX(), q.getY(), q.getZ());
    }

    /**
     * No rotation: (1, 0, 0, 0).
     */
    public static Quaternion identity() {
        return new Quaternion(1, 0, 0, 0);
    }

    /**
     * All four components 0. MatrixUtils.rotate turns it into the identity matrix, so it rotates
     * nothing.
     */
    public static Quaternion zero() {
        return new Quaternion();
    }
}
