package com.obdetix.tinyboxing.Engines.Engine.VOS.World.Settings;

import com.google.gson.annotations.Expose;

public class PhysicsSettings {

    /**
     * Solver iterations per physics step.
     */
    @Expose
    public int interations = 10;
    /**
     * The lowest frame rate simulated in one step; a longer frame is split into steps of at most
     * 1 / minFPS seconds.
     */
    @Expose
    public float minFPS = 20;

    public int getInterations() {
        return interations;
    }

    public float getMinFPS() {
        return minFPS;
    }
}
