package JAVARuntime;

import com.obdetix.tinyboxing.Activities.Editor.Editors.MagicScriptV3.IgnoreAutoComplete;

/**
 * Script-facing object pool.
 */
public class HPOP extends Component {
    @IgnoreAutoComplete
    public com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.HPOP.HPOP hpop;

    @IgnoreAutoComplete
    public HPOP(com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.HPOP.HPOP hpop) {
        super(hpop);
        this.hpop = hpop;
    }

    public boolean isLoaded() {
        return hpop.isLoaded();
    }
}
