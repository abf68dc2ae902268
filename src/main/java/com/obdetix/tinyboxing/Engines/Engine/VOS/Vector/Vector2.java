/*
 * A two-float vector whose x and y are saved through Gson's @Expose; clone gives an independent
 * copy.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.Vector;

import com.google.gson.annotations.Expose;

public class Vector2 {
    @Expose
    public float x;
    @Expose
    public float y;

    public Vector2() {
    }

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public Vector2 clone() {
        return new Vector2(x, y);
    }
}
