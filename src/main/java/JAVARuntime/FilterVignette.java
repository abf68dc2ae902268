package JAVARuntime;

import com.obdetix.tinyboxing.Activities.Editor.Editors.MagicScriptV3.IgnoreAutoComplete;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filters.Vignette;

/**
 * Script-facing Vignette filter; component is the same engine filter as filter, typed.
 */
public class FilterVignette extends Filter {

    @IgnoreAutoComplete
    public Vignette component;

    @IgnoreAutoComplete
    public FilterVignette(Vignette filter) {
        super(filter);
        this.component = filter;
    }
}
