package JAVARuntime;

import com.obdetix.tinyboxing.Activities.Editor.Editors.MagicScriptV3.IgnoreAutoComplete;

/**
 * Script-facing model renderer.
 */
public class ModelRenderer extends Component {
    @IgnoreAutoComplete
    public com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.ModelRenderer modelRenderer;

    @IgnoreAutoComplete
    public ModelRenderer(com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.ModelRenderer modelRenderer) {
        super(modelRenderer);
        this.modelRenderer = modelRenderer;
    }

    /**
     * True when the renderer has no mesh change pending.
     */
    public boolean isModelLoaded() {
        return modelRenderer.getModelsLoaded().get();
    }

    public Material getMaterial() {
        return modelRenderer.material != null ? modelRenderer.material.toJAVARuntime() : null;
    }
}
