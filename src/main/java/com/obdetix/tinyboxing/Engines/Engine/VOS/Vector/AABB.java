package com.obdetix.tinyboxing.Engines.Engine.VOS.Vector;

import com.google.gson.annotations.Expose;

/**
 * Axis-aligned bounding box, given by its min and max corners.
 */
public class AABB {
    @Expose
    public float minX, minY, minZ;
    @Expose
    public float maxX, maxY, maxZ;

    public AABB(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    /**
     * Distance from the origin to the max corner.
     */
    public float lengthMax() {
        return (float) Math.sqrt(maxX * maxX + maxY * maxY + maxZ * maxZ);
    }

    /**
     * Distance from the origin to the min corner.
     */
    public float lengthMin() {
        return (float) Math.sqrt(minX * minX + minY * minY + minZ * minZ);
    }
}
