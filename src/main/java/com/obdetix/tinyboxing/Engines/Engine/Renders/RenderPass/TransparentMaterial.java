/*
 * Package-private pair that binds a material to the shader that renders it, with both fields
 * public and stored exactly as passed to the constructor.
 */
package com.obdetix.tinyboxing.Engines.Engine.Renders.RenderPass;

import com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV2.ShaderV2;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Material.Material;

class TransparentMaterial {
    public Material material;
    public ShaderV2 shaderV2;
    public TransparentMaterial(Material material, ShaderV2 shaderV2) {
        this.material = material;
        this.shaderV2 = shaderV2;
    }
}
