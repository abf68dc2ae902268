package com.obdetix.tinyboxing.Engines.Engine.VOS.Vector;

import com.google.gson.annotations.Expose;

public class Vector4 {
    @Expose
    public float x;
    @Expose
    public float y;
    @Expose
    public float z;
    @Expose
    public float w;

    public Vector4(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    @Override
    public Vector4 clone() {
        return new Vector4(x, y, z, w);
    }
}
