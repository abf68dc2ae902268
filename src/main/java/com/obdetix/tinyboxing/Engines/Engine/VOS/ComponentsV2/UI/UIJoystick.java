/*
 * Stores the joystick's settings as exposed fields. The class overrides no start or update, so it
 * only carries values for other code to read.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.UI;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;

/**
 * An on-screen joystick whose handle position is given to input as the axis gaName.
 */
public class UIJoystick extends Component {
    public static final String SERIALIZED_NAME = "UIJoystick";

    @Expose
    public float handleSize;
    @Expose
    public float positionDamping;
    @Expose
    public boolean enableGA;
    @Expose
    public String gaName;
    @Expose
    public boolean invertY;
    @Expose
    public boolean invertX;

    /**
     * The arguments are positional and end with invertY before invertX. Both are booleans, so
     * passing them the other way round compiles and inverts the wrong axis.
     */
    public UIJoystick(float handleSize, float positionDamping, boolean enableGA, String gaName, boolean invertY, boolean invertX) {
        super(SERIALIZED_NAME);
        this.handleSize = handleSize;
        this.positionDamping = positionDamping;
        this.enableGA = enableGA;
        this.gaName = gaName;
        this.invertY = invertY;
        this.invertX = invertX;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public Component.Type getType() {
        return Component.Type.UIJoystick;
    }
}
