package JAVARuntime;

import com.obdetix.tinyboxing.Activities.Editor.Editors.MagicScriptV3.IgnoreAutoComplete;

/**
 * Script-facing skinned model renderer.
 */
public class SkinnedModelRenderer extends Component {
    @IgnoreAutoComplete
    public com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.SkinnedModelRenderer skinnedModelRenderer;

    @IgnoreAutoComplete
    public SkinnedModelRenderer(com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Mesh.SkinnedModelRenderer skinnedModelRenderer) {
        super(skinnedModelRenderer);
        this.skinnedModelRenderer = skinnedModelRenderer;
    }
}
