/*
 * Each overload compares with exact float ==, so NaN is never equal to anything and 0.0 equals
 * -0.0; the two-Vector4 form reuses the four-float form.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3;

import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector2;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector4;

/**
 * Component-wise equality. Two nulls are equal; a null and a vector are not.
 */
public class VectorUtils {

    public static boolean equals(Vector2 a, Vector2 b) {
        // Reached with at least one null, a == b is true only when both are null.
        if (a == null || b == null) return a == b;
        return a.x == b.x && a.y == b.y;
    }

    public static boolean equals(Vector3 a, Vector3 b) {
        if (a == null || b == null) return a == b;
        return a.x == b.x && a.y == b.y && a.z == b.z;
    }

    public static boolean equals(Vector4 a, Vector4 b) {
        if (a == null || b == null) return a == b;
        // a is non-null here, so this hands b's components to the four-float check.
        return equals(a, b.x, b.y, b.z, b.w);
    }

    /**
     * False for a null vector.
     */
    public static boolean equals(Vector4 a, float x, float y, float z, float w) {
        if (a == null) return false;
        return a.x == x && a.y == y && a.z == z && a.w == w;
    }
}
