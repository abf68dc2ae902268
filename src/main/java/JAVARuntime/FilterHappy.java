package JAVARuntime;

import com.obdetix.tinyboxing.Activities.Editor.Editors.MagicScriptV3.IgnoreAutoComplete;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filters.Happy;

/**
 * Script-facing Happy filter; component is the same engine filter as filter, typed.
 */
public class FilterHappy extends Filter {

    @IgnoreAutoComplete
    public Happy component;

    @IgnoreAutoComplete
    public FilterHappy(Happy filter) {
        super(filter);
        this.component = filter;
    }
}
