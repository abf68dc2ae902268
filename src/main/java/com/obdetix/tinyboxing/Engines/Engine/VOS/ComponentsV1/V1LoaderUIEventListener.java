/*
 * Holds deprecated first-format event listener settings in two groups, one keyed by gkName and one
 * by axisName for sliding, each with its own inside-press flags. upgrade forwards all seven to
 * UIEventListener in declaration order.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.UI.UIEventListener;

import java.io.Serializable;

@Deprecated
public class V1LoaderUIEventListener implements Serializable {

    @Expose public boolean enableGK = true;
    @Expose public String gkName = "button";
    @Expose public boolean onlyDownInside = false;

    @Expose public boolean enableSliding = false;
    @Expose public String axisName = "slide";
    @Expose public boolean onlyDownInsideSlide = false;
    @Expose public boolean ignoreOutsideSlide = false;

    public UIEventListener upgrade() {
        return new UIEventListener(enableGK, gkName, onlyDownInside, enableSliding, axisName, onlyDownInsideSlide, ignoreOutsideSlide);
    }
}
