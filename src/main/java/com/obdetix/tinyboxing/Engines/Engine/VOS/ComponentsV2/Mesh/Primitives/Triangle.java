/*
 * Holds the three corner points of a triangle and its normal as Vector3 values. clone makes a deep
 * copy by cloning each vector, so changing the copy leaves the original unchanged.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Primitives;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3;

import java.io.Serializable;

/**
 * Defines triangle data used in vertex
 *
 */

public class Triangle implements Serializable {

    @Expose
    public Vector3 v0;

    @Expose
    public Vector3 v1;

    @Expose
    public Vector3 v2;

    @Expose
    public Vector3 normal;

    /**
     * Every field starts as its own new vector, never null.
     */
    public Triangle() {
        v0 = new Vector3();
        v1 = new Vector3();
        v2 = new Vector3();
        normal = new Vector3();
    }

    /**
     * Stores the given vectors by reference, so later changes to them show through this triangle.
     */
    public Triangle(Vector3 v0, Vector3 v1, Vector3 v2, Vector3 normal) {
        this.v0 = v0;
        this.v1 = v1;
        this.v2 = v2;
        this.normal = normal;
    }

    public String toString() {
        return "tri " + v0.toString(2) + " | " + v1.toString(2) + " | " + v2.toString(2) + " | " + normal.toString(2);
    }

    public Triangle clone() {
        return new Triangle(v0.clone(), v1.clone(), v2.clone(), normal.clone());
    }
}
