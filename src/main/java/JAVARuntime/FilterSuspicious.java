package JAVARuntime;

import com.obdetix.tinyboxing.Activities.Editor.Editors.MagicScriptV3.IgnoreAutoComplete;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filters.Suspicious;

/**
 * Script-facing Suspicious filter; component is the same engine filter as filter, typed.
 */
public class FilterSuspicious extends Filter {

    @IgnoreAutoComplete
    public Suspicious component;

    @IgnoreAutoComplete
    public FilterSuspicious(Suspicious filter) {
        super(filter);
        this.component = filter;
    }
}
