/*
 * Wraps one ModelRenderer reference in a public field set by the constructor.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.Material;

import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.ModelRenderer;

public class ObjectLink {

    public ModelRenderer renderer = null;

    public ObjectLink(ModelRenderer render){
        renderer = render;
    }

}
