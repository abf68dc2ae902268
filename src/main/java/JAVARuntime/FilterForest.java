package JAVARuntime;

import com.obdetix.tinyboxing.Activities.Editor.Editors.MagicScriptV3.IgnoreAutoComplete;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filters.Forest;

/**
 * Script-facing Forest filter; component is the same engine filter as filter, typed.
 */
public class FilterForest extends Filter {

    @IgnoreAutoComplete
    public Forest component;

    @IgnoreAutoComplete
    public FilterForest(Forest filter) {
        super(filter);
        this.component = filter;
    }
}
