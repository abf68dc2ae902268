/*
 * A saved settings component that overrides no start or update: it only holds the ratio and the
 * direction, and it hands its serialized name to the base Component when constructed.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.UI;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;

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

    /**
     * Returns the same constant the constructor passes to the base class, so the title and the
     * serialized name cannot drift apart.
     */
    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public Component.Type getType() {
        return Component.Type.UIAspectRatio;
    }
}
