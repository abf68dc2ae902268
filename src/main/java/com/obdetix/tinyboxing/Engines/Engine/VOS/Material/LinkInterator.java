/*
 * Callback interface whose single method receives a ModelRenderer to act on.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.Material;

import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.ModelRenderer;

public interface LinkInterator {

    public void onRenderer(ModelRenderer renderer);

}
