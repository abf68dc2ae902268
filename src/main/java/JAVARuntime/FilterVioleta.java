package JAVARuntime;

import com.obdetix.tinyboxing.Activities.Editor.Editors.MagicScriptV3.IgnoreAutoComplete;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filters.Violeta;

/**
 * Script-facing Violeta filter; component is the same engine filter as filter, typed.
 */
public class FilterVioleta extends Filter {

    @IgnoreAutoComplete
    public Violeta component;

    @IgnoreAutoComplete
    public FilterVioleta(Violeta filter) {
        super(filter);
        this.component = filter;
    }
}
