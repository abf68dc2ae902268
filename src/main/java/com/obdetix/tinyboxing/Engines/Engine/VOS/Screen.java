package com.obdetix.tinyboxing.Engines.Engine.VOS;

/**
 * The size of the surface the engine draws into, set by Core.onSurfaceChanged.
 */
public class Screen {

    private static int scaledWidth;
    private static int scaledHeigth;

    public static void setSize(int width, int height) {
        scaledWidth = width;
        scaledHeigth = height;
    }

    public static int getScaledWidth() {
        return scaledWidth;
    }

    public static int getScaledHeigth() {
        return scaledHeigth;
    }
}
