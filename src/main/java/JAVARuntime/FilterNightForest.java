package JAVARuntime;

import com.obdetix.tinyboxing.Activities.Editor.Editors.MagicScriptV3.IgnoreAutoComplete;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filters.NightForest;

/**
 * Script-facing NightForest filter; component is the same engine filter as filter, typed.
 */
public class FilterNightForest extends Filter {

    @IgnoreAutoComplete
    public NightForest component;

    @IgnoreAutoComplete
    public FilterNightForest(NightForest filter) {
        super(filter);
        this.component = filter;
    }
}
