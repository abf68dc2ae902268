package com.obdetix.tinyboxing.Engines.Engine.VOS.Color;

import com.google.gson.annotations.Expose;

/**
 * A colour packed as Android ARGB (0xAARRGGBB) in intColor, its only stored value.
 */
public class ColorINT {
    @Expose
    public int intColor;

    /**
     * Opaque white.
     */
    public ColorINT() {
        this(0xFFFFFFFF);
    }

    public ColorINT(int intColor) {
        this.intColor = intColor;
    }

    /**
     * Each channel 0..255, alpha first.
     */
    public ColorINT(int alpha, int red, int green, int blue) {
        this.intColor = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF);
    }

    /**
     * Channels as 0..1 floats.
     */
    public float getFAlpha() {
        return (intColor >>> 24) / 255f;
    }

    public float getFRed() {
        return ((intColor >> 16) & 0xFF) / 255f;
    }

    public float getFGreen() {
        return ((intColor >> 8) & 0xFF) / 255f;
    }

    public float getFBlue() {
        return (intColor & 0xFF) / 255f;
    }

    @Override
    public ColorINT clone() {
        return new ColorINT(intColor);
    }
}
