package com.obdetix.tinyboxing.Engines.Engine.VOS.World.Settings;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Color.ColorINT;

/**
 * The world's ambient light and fog. Fog starts at fogStart and is full at fogEnd (distances from
 * the camera).
 */
public class LigthSettings {

    public enum FogType {
        LinearSimple,
        Exponential
    }

    @Expose
    public ColorINT ambientColor = new ColorINT(255, 60, 60, 60);
    @Expose
    public ColorINT fogColor = new ColorINT(255, 200, 200, 200);
    @Expose
    public float fogStart = 500;
    @Expose
    public float fogEnd = 1000;
    @Expose
    public FogType fogType = FogType.LinearSimple;

    public float getFogStart() {
        return fogStart;
    }

    public float getFogEnd() {
        return fogEnd;
    }

    public FogType getFogType() {
        return fogType;
    }
}
