/*
 * Package-private pair of a material and the ShaderV2 used with it, both stored as given.
 */
package com.obdetix.tinyboxing.Engines.Engine.Renders.RenderPass;

import com.obdetix.tinyboxing.Engines.Engine.Renders.ShaderV2.ShaderV2;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Material.Material;

class DIFMaterial {
    public Material material;
    public ShaderV2 shaderV2;

    public DIFMaterial(Material material, ShaderV2 shaderV2) {
        this.material = material;
        this.shaderV2 = shaderV2;
    }
}
