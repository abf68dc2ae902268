package JAVARuntime;

import com.obdetix.tinyboxing.Activities.Editor.Editors.MagicScriptV3.IgnoreAutoComplete;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filters.Pikmin;

/**
 * Script-facing Pikmin filter; component is the same engine filter as filter, typed.
 */
public class FilterPikmin extends Filter {

    @IgnoreAutoComplete
    public Pikmin component;

    @IgnoreAutoComplete
    public FilterPikmin(Pikmin filter) {
        super(filter);
        this.component = filter;
    }
}
