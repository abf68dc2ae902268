package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.UI;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.Engine;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;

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
    public void update(GameObject gameObject, Engine engine, Context context, boolean playing) {
        // TODO(gui) read the touches on the rect into the key and the axis.
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public Component.Type getType() {
        return Component.Type.UIEventListener;
    }
}
