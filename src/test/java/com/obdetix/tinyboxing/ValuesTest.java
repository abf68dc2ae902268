/*
 * Pins the arithmetic of Vector3, Mathf.clamp and ColorINT with worked values.
 */
package com.obdetix.tinyboxing;

import com.obdetix.tinyboxing.Engines.Engine.VOS.Color.ColorINT;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3;
import com.obdetix.tinyboxing.Engines.Utils.Mathematicals.Mathf;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The rules of the value types that the engine's callers rest on.
 */
public class ValuesTest {

    @Test
    public void squaredDistanceTakesNoSquareRoot() {
        // (4-1)²+(6-2)²+0² = 9+16 = 25; a square root would give 5.
        assertEquals(25f, new Vector3(1, 2, 3).squaredDistance(new Vector3(4, 6, 3)), 0f);
    }

    @Test
    public void clampTakesMinValueMax() {
        // The argument order is (min, value, max): 5 in [0, 0.8] gives 0.8, and -1 gives 0.
        assertEquals(0.8f, Mathf.clamp(0f, 5f, 0.8f), 0f);
        assertEquals(0f, Mathf.clamp(0f, -1f, 0.8f), 0f);
        assertEquals(4, Mathf.clamp(1, 4, 6));
        assertEquals(1, Mathf.clamp(1, 0, 6));
    }

    @Test
    public void colorIntPacksArgb() {
        // The arguments are alpha, red, green, blue: 255, 255, 128, 0 pack to 0xFFFF8000, and each
        // channel reads back divided by 255.
        ColorINT color = new ColorINT(255, 255, 128, 0);
        assertEquals(0xFFFF8000, color.intColor);
        assertEquals(1f, color.getFAlpha(), 0f);
        assertEquals(128 / 255f, color.getFGreen(), 1e-6f);
        assertEquals(0f, new ColorINT(0x00000000).getFBlue(), 0f);
    }
}
