package com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Utils.Mathematicals.Mathf;

/**
 * Engine 3D vector. add, remove, multiply and normalize return new vectors; only the set
 * methods and selfAdd change this one.
 */
public class Vector3 {
    @Expose
    public float x;
    @Expose
    public float y;
    @Expose
    public float z;

    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3(javax.vecmath.Vector3f v) {
        this(v.x, v.y, v.z);
    }

    public Vector3(com.jme3.math.Vector3f v) {
        this(v.x, v.y, v.z);
    }

    public void set(float value) {
        x = value;
        y = value;
        z = value;
    }

    public void set(Vector3 v) {
        x = v.x;
        y = v.y;
        z = v.z;
    }

    public void set(com.jme3.math.Vector3f v) {
        x = v.x;
        y = v.y;
        z = v.z;
    }

    public Vector3 add(Vector3 v) {
        return new Vector3(x + v.x, y + v.y, z + v.z);
    }

    public void selfAdd(Vector3 v) {
        x += v.x;
        y += v.y;
        z += v.z;
    }

    /**
     * Subtraction: this minus v.
     */
    public Vector3 remove(Vector3 v) {
        return new Vector3(x - v.x, y - v.y, z - v.z);
    }

    public Vector3 multiply(float value) {
        return new Vector3(x * value, y * value, z * value);
    }

    public float dotProduct(Vector3 v) {
        return x * v.x + y * v.y + z * v.z;
    }

    public float lengthF() {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * A zero vector stays zero.
     */
    public Vector3 normalize() {
        float length = lengthF();
        if (length == 0) return new Vector3(x, y, z);
        return new Vector3(x / length, y / length, z / length);
    }

    /**
     * The SQUARED distance to v (no square root is taken), so compare it with squared thresholds.
     */
    public float squaredDistance(Vector3 v) {
        float dx = x - v.x;
        float dy = y - v.y;
        float dz = z - v.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * The unit normal of the triangle v0 v1 v2: (v1 - v0) x (v2 - v0), normalized.
     */
    public static Vector3 triangleNormal(com.jme3.math.Vector3f v0, com.jme3.math.Vector3f v1, com.jme3.math.Vector3f v2) {
        Vector3 a = new Vector3(v1.x - v0.x, v1.y - v0.y, v1.z - v0.z);
        Vector3 b = new Vector3(v2.x - v0.x, v2.y - v0.y, v2.z - v0.z);
        return new Vector3(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x).normalize();
    }

    /**
     * The script wrapper shares this vector, so edits through it change this one.
     */
    public JAVARuntime.Vector3 toJAVARuntime() {
        return new JAVARuntime.Vector3(this);
    }

    /**
     * Holds only numbers, so there is nothing to release.
     */
    public void TurnGarbage() {
    }

    @Override
    public Vector3 clone() {
        return new Vector3(x, y, z);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }

    public String toString(int decimals) {
        return "(" + Mathf.floatToString(x, decimals) + ", " + Mathf.floatToString(y, decimals) + ", " + Mathf.floatToString(z, decimals) + ")";
    }
}
