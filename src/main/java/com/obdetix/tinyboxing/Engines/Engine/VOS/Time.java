package com.obdetix.tinyboxing.Engines.Engine.VOS;

/**
 * Frame time in seconds. update runs once at the start of each frame; the first frame has a delta
 * of 0.
 */
public class Time {

    /**
     * Multiplies the scaled delta: 1 is real time, 0 pauses what runs on it (physics).
     */
    public static float timeScale = 1f;

    private static long lastFrame = -1;
    private static float deltaTime = 0;

    public static void update() {
        long now = System.nanoTime();
        deltaTime = lastFrame < 0 ? 0 : (now - lastFrame) / 1000000000.0f;
        lastFrame = now;
    }

    public static float getDeltaTime() {
        return deltaTime;
    }

    public static float getScaledDeltaTime() {
        return deltaTime * timeScale;
    }
}
