package com.obdetix.tinyboxing.Engines.Engine.VOS.Laser.VOS;

/**
 * A ray with a maximum range; a distance of 0 or less means unlimited.
 */
public class Ray {
    public RayDirection rayDirection;
    public float distance;

    public Ray(RayDirection rayDirection) {
        this.rayDirection = rayDirection;
    }

    public Ray(RayDirection rayDirection, float distance) {
        this.rayDirection = rayDirection;
        this.distance = distance;
    }
}
