package JAVARuntime;

import com.obdetix.tinyboxing.Activities.Editor.Editors.MagicScriptV3.IgnoreAutoComplete;

/**
 * Script-facing material.
 */
public class Material {
    @IgnoreAutoComplete
    public com.obdetix.tinyboxing.Engines.Engine.VOS.Material.Material material;

    @IgnoreAutoComplete
    public Material(com.obdetix.tinyboxing.Engines.Engine.VOS.Material.Material material) {
        this.material = material;
    }

    /**
     * False while a texture of the material is still loading.
     */
    public boolean isLoaded() {
        return material.isLoaded();
    }
}
