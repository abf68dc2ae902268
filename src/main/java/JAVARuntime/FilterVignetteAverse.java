package JAVARuntime;

import com.obdetix.tinyboxing.Activities.Editor.Editors.MagicScriptV3.IgnoreAutoComplete;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filters.VignetteAverse;

/**
 * Script-facing VignetteAverse filter; component is the same engine filter as filter, typed.
 */
public class FilterVignetteAverse extends Filter {

    @IgnoreAutoComplete
    public VignetteAverse component;

    @IgnoreAutoComplete
    public FilterVignetteAverse(VignetteAverse filter) {
        super(filter);
        this.component = filter;
    }
}
