package JAVARuntime;

import com.obdetix.tinyboxing.Activities.Editor.Editors.MagicScriptV3.IgnoreAutoComplete;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filters.Flora;

/**
 * Script-facing Flora filter; component is the same engine filter as filter, typed.
 */
public class FilterFlora extends Filter {

    @IgnoreAutoComplete
    public Flora component;

    @IgnoreAutoComplete
    public FilterFlora(Flora filter) {
        super(filter);
        this.component = filter;
    }
}
