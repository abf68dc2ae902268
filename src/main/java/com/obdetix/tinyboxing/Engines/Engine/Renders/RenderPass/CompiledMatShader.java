/*
 * Wraps a compiled ShaderV2 with a material cache, a light cache, a light renderer and a per-frame
 * flag.
 */
package com.obdetix.tinyboxing.Engines.Engine.Renders.RenderPass;

import com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV2.ShaderV2;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Material.MatGECache;

public class CompiledMatShader{
    public boolean attributesSetedThisFrame = false;
    public ShaderV2 shaderV2;

    public MatGECache matGECache;
    public LightCache lightCache;
    public LightRenderer lightRenderer;

    public CompiledMatShader(ShaderV2 shaderV2){
        this.shaderV2 = shaderV2;
        matGECache = new MatGECache();
        lightCache = new LightCache();
    }

    /**
     * This form sets no LightCache, so lightCache stays null. Neither constructor sets
     * lightRenderer.
     */
    public CompiledMatShader(MatGECache matGECache, ShaderV2 shaderV2) {
        this.matGECache = matGECache;
        this.shaderV2 = shaderV2;
    }

    public void destroy() {
        if(shaderV2 != null) shaderV2.destroy();
    }
}
