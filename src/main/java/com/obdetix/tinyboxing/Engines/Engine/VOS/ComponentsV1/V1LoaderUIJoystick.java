/*
 * Stores deprecated first-format joystick settings with initializer defaults, such as handle size
 * 50 and damping 8; upgrade forwards all six, invertY before invertX, to a new UIJoystick.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.UI.UIJoystick;

import java.io.Serializable;

@Deprecated
public class V1LoaderUIJoystick implements Serializable {

    @Expose public float handleSize = 50f;
    @Expose public float positionDamping = 8f;
    @Expose public boolean enableGA = true;
    @Expose public String gaName = "joystick";
    @Expose public boolean invertY = false;
    @Expose public boolean invertX = false;

    public UIJoystick upgrade() {

        return new UIJoystick(handleSize, positionDamping, enableGA, gaName, invertY, invertX);
    }
}
