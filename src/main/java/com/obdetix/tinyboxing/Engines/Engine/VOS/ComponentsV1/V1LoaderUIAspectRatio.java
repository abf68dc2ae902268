/*
 * Stores a deprecated first-format aspect ratio record; upgrade hands controlDirection and
 * proportion straight to a new UIAspectRatio.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.UI.UIAspectRatio;

import java.io.Serializable;

@Deprecated
public class V1LoaderUIAspectRatio implements Serializable {

    @Expose public boolean controlDirection;
    /**
     * Starts at 1 when the loaded data omits it.
     */
    @Expose public float proportion = 1f;

    public UIAspectRatio upgrade() {
        return new UIAspectRatio(controlDirection, proportion);
    }
}
