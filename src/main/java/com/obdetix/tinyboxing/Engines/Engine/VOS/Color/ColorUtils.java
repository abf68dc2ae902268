package com.obdetix.tinyboxing.Engines.Engine.VOS.Color;

public class ColorUtils {

    /**
     * Same packed colour. Two nulls are equal; a null and a colour are not.
     */
    public static boolean equals(ColorINT a, ColorINT b) {
        if (a == null || b == null) return a == b;
        return a.intColor == b.intColor;
    }
}
