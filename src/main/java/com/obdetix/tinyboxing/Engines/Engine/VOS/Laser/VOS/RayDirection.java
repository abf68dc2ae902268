package com.obdetix.tinyboxing.Engines.Engine.VOS.Laser.VOS;

import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3;

/**
 * Origin and direction of a ray. The default one starts at (0,0,0) and points along +z.
 */
public class RayDirection {
    public Vector3 orig;
    public Vector3 dir;

    public RayDirection() {
        this(new Vector3(0, 0, 0), new Vector3(0, 0, 1));
    }

    public RayDirection(Vector3 orig, Vector3 dir) {
        this.orig = orig;
        this.dir = dir;
    }

    public JAVARuntime.RayDirection toJAVARuntime() {
        return new JAVARuntime.RayDirection(this);
    }
}
