package com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV3;

import com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV2.ShaderEntry;
import com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV2.ShaderV2;

/**
 * A material shader: its name, the parameters a material edits (entries), and one ShaderV2 per
 * render pass. A pass may be null, and the renderer of that pass then skips the material.
 */
public class ShaderV3 {

    private String name;
    private ShaderEntry[] entries;
    private ShaderV2 colorPass, depthPass, lightPass, shadowPass;

    public ShaderV3(String name, ShaderEntry[] entries, ShaderV2 colorPass, ShaderV2 depthPass, ShaderV2 lightPass, ShaderV2 shadowPass) {
        this.name = name;
        this.entries = entries;
        this.colorPass = colorPass;
        this.depthPass = depthPass;
        this.lightPass = lightPass;
        this.shadowPass = shadowPass;
    }

    public String getName() {
        return name;
    }

    public ShaderEntry[] getEntries() {
        return entries;
    }

    public ShaderV2 getColorPass() {
        return colorPass;
    }

    public ShaderV2 getDepthPass() {
        return depthPass;
    }

    public ShaderV2 getLightPass() {
        return lightPass;
    }

    public ShaderV2 getShadowPass() {
        return shadowPass;
    }
}
