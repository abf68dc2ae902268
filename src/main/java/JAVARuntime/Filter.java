package JAVARuntime;

import com.obdetix.tinyboxing.Activities.Editor.Editors.MagicScriptV3.IgnoreAutoComplete;

/**
 * Script-facing camera filter: the shared base of the Filter* wrappers. filter holds the engine
 * filter it wraps.
 */
public class Filter {

    @IgnoreAutoComplete
    public com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filter filter;

    @IgnoreAutoComplete
    public Filter(com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filter filter) {
        this.filter = filter;
    }
}
