/*
 * Carries the layout settings of a deprecated first-format UI anchor: four AnchorSide edges, plus
 * width and height sizes with their control flags. upgrade copies all eight into a new UIAnchor in
 * declaration order.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.UI.UIAnchor;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.UI.Utils.Anchor.AnchorSide;

import java.io.Serializable;

@Deprecated
public class V1LoaderUIAnchor implements Serializable {

    @Expose public AnchorSide left;
    @Expose public AnchorSide right;
    @Expose public AnchorSide top;
    @Expose public AnchorSide bottom;
    @Expose public int sizeWidth;
    @Expose public boolean sizeControlsWidth;
    @Expose public int sizeHeight;
    @Expose public boolean sizeControlsHight;

    public UIAnchor upgrade() {
        return new UIAnchor(left, right, top, bottom, sizeWidth, sizeControlsWidth, sizeHeight, sizeControlsHight);
    }
}
