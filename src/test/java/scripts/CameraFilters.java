package scripts;

import JAVARuntime.Component;
import JAVARuntime.Filter;
import JAVARuntime.FilterFlora;

/**
 * The user script of FiltersTest: it takes the filters of its object's camera.
 */
public class CameraFilters extends Component {
    public FilterFlora flora;
    public Filter brightness, rose;

    @Override
    public void start() {
        flora = (FilterFlora) findFilter("Flora");
        brightness = findFilter("Brightness");
        rose = findFilter("Rose");
    }
}
