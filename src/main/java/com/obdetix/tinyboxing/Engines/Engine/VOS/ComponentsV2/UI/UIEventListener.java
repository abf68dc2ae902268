/*
 * Holds one object's touch settings as exposed fields that the constructor sets. It overrides no
 * start or update and only carries these values.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.UI;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;

/**
 * Turns touches on the object's UIRect into input: a button key named gkName, and a slide axis named axisName.
 */
public class UIEventListener extends Component {
    public static final String SERIALIZED_NAME = "UIEventListener";

    @Expose
    public boolean enableGK;
    @Expose
    public String gkName;
    @Expose
    public boolean onlyDownInside;
    @Expose
    public boolean enableSliding;
    @Expose
    public String axisName;
    @Expose
    public boolean onlyDownInsideSlide;
    @Expose
    public boolean ignoreOutsideSlide;

    /**
     * The seven arguments are positional and five are booleans. Swapping two boolean arguments
     * still compiles, so callers must keep this exact order.
     */
    public UIEventListener(boolean enableGK, String gkName, boolean onlyDownInside, boolean enableSliding, String axisName,
                           boolean onlyDownInsideSlide, boolean ignoreOutsideSlide) {
        super(SERIALIZED_NAME);
        this.enableGK = enableGK;
        this.gkName = gkName;
        this.onlyDownInside = onlyDownInside;
        this.enableSliding = enableSliding;
        this.axisName = axisName;
        this.onlyDownInsideSlide = onlyDownInsideSlide;
        this.ignoreOutsideSlide = ignoreOutsideSlide;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    /**
     * findComponent compares against this value, so it must stay UIEventListener for a type lookup
     * to find this component.
     */
    @Override
    public Component.Type getType() {
        return Component.Type.UIEventListener;
    }
}
