package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.Utils;

import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.AABB;
import com.obdetix.tinyboxing.Engines.Native.NativeFloatBuffer;

/**
 * Helpers over xyz vertex data.
 */
public class VertexUtils {

    /**
     * Replaces the box with the min and max of the xyz triplets. With no complete triplet the box
     * is left as it was.
     */
    public static void calculateBoundingBox(NativeFloatBuffer vertices, AABB box) {
        float[] array = new float[vertices.capacity()];
        for (int i = 0; i < array.length; i++) {
            array[i] = vertices.get(i);
        }
        calculateBoundingBox(array, box);
    }

    public static void calculateBoundingBox(float[] vertices, AABB box) {
        if (vertices.length < 3) return;
        box.minX = box.maxX = vertices[0];
        box.minY = box.maxY = vertices[1];
        box.minZ = box.maxZ = vertices[2];
        for (int i = 3; i + 2 < vertices.length; i += 3) {
            box.minX = Math.min(box.minX, vertices[i]);
            box.maxX = Math.max(box.maxX, vertices[i]);
            box.minY = Math.min(box.minY, vertices[i + 1]);
            box.maxY = Math.max(box.maxY, vertices[i + 1]);
            box.minZ = Math.min(box.minZ, vertices[i + 2]);
            box.maxZ = Math.max(box.maxZ, vertices[i + 2]);
        }
    }
}
