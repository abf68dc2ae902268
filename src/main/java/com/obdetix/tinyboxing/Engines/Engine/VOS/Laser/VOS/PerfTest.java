package com.obdetix.tinyboxing.Engines.Engine.VOS.Laser.VOS;

import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3;

/**
 * Ray / triangle intersection (Moller-Trumbore).
 */
public class PerfTest {

    private static final float EPSILON = 0.0000001f;

    /**
     * Distance from the ray origin along the normalized ray direction to the triangle v0 v1 v2,
     * or -1 when the ray misses it (also when the triangle lies behind the origin). Both faces
     * count.
     */
    public static float rayTriangleIntersect(Ray ray, Vector3 v0, Vector3 v1, Vector3 v2) {
        Vector3 o = ray.rayDirection.orig;
        Vector3 d = ray.rayDirection.dir;
        float len = (float) Math.sqrt(d.x * d.x + d.y * d.y + d.z * d.z);
        if (len < EPSILON) return -1;
        float dx = d.x / len, dy = d.y / len, dz = d.z / len;

        float e1x = v1.x - v0.x, e1y = v1.y - v0.y, e1z = v1.z - v0.z;
        float e2x = v2.x - v0.x, e2y = v2.y - v0.y, e2z = v2.z - v0.z;

        // p = dir x e2
        float px = dy * e2z - dz * e2y, py = dz * e2x - dx * e2z, pz = dx * e2y - dy * e2x;
        float det = e1x * px + e1y * py + e1z * pz;
        if (det > -EPSILON && det < EPSILON) return -1;
        float inv = 1f / det;

        float sx = o.x - v0.x, sy = o.y - v0.y, sz = o.z - v0.z;
        float u = (sx * px + sy * py + sz * pz) * inv;
        if (u < 0f || u > 1f) return -1;

        // q = s x e1
        float qx = sy * e1z - sz * e1y, qy = sz * e1x - sx * e1z, qz = sx * e1y - sy * e1x;
        float v = (dx * qx + dy * qy + dz * qz) * inv;
        if (v < 0f || u + v > 1f) return -1;

        float t = (e2x * qx + e2y * qy + e2z * qz) * inv;
        return t > EPSILON ? t : -1;
    }
}
