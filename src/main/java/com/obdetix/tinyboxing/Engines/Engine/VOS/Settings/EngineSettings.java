package com.obdetix.tinyboxing.Engines.Engine.VOS.Settings;

/**
 * Settings the engine works out at run time. HIGH_PRECISION is the GLSL float precision
 * ("highp" or "mediump") that RendererConfigsChecker picks on each new surface.
 */
public class EngineSettings {
    public String HIGH_PRECISION = "highp";
    /**
     * Logs each GL call (DebugOGL) from the next surface on.
     */
    public boolean debugOpenGL = false;
}
