package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.UI;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.Engine;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;

/**
 * Keeps the object's UIRect at width = proportion * height; controlDirection picks which side follows the other.
 */
public class UIAspectRatio extends Component {
    public static final String SERIALIZED_NAME = "UIAspectRatio";

    @Expose
    public boolean controlDirection;
    @Expose
    public float proportion;

    public UIAspectRatio(boolean controlDirection, float proportion) {
        super(SERIALIZED_NAME);
        this.controlDirection = controlDirection;
        this.proportion = proportion;
    }

    @Override
    public void update(GameObject gameObject, Engine engine, Context context, boolean playing) {
        // TODO(gui) resize the UIRect to the proportion.
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public Component.Type getType() {
        return Component.Type.UIAspectRatio;
    }
}
