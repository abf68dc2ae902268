package JAVARuntime;

import com.obdetix.tinyboxing.Activities.Editor.Editors.MagicScriptV3.IgnoreAutoComplete;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filters.Rose;

/**
 * Script-facing Rose filter; component is the same engine filter as filter, typed.
 */
public class FilterRose extends Filter {

    @IgnoreAutoComplete
    public Rose component;

    @IgnoreAutoComplete
    public FilterRose(Rose filter) {
        super(filter);
        this.component = filter;
    }
}
