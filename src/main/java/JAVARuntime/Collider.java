package JAVARuntime;

import com.obdetix.tinyboxing.Activities.Editor.Editors.MagicScriptV3.IgnoreAutoComplete;

/**
 * Script-facing collider.
 */
public class Collider extends Component {
    @IgnoreAutoComplete
    public com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Collider.Collider collider;

    @IgnoreAutoComplete
    public Collider(com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Collider.Collider collider) {
        super(collider);
        this.collider = collider;
    }

    public boolean isLoaded() {
        return collider.isLoaded();
    }
}
