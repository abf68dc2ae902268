/*
 * Wraps a compiled ShaderV2 with a per-frame flag and a LightCache. The one-argument constructor
 * makes a new cache, while the other takes a cache from the caller.
 */
package com.obdetix.tinyboxing.Engines.Engine.Renders.RenderPass;

import com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV2.ShaderV2;

public class CompiledLightShader {
    public boolean attributesSetedThisFrame = false;
    public ShaderV2 shaderV2;

    public LightCache lightCache;

    public CompiledLightShader(LightCache lightCache, ShaderV2 shaderV2) {
        this.lightCache = lightCache;
        this.shaderV2 = shaderV2;
    }

    public CompiledLightShader(ShaderV2 shaderV2){
        this.shaderV2 = shaderV2;
        lightCache = new LightCache();
    }

    /**
     * Frees only the shader, if one is set; the light cache is left as it is.
     */
    public void destroy() {
        if(shaderV2 != null) shaderV2.destroy();
    }
}
