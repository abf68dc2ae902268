package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.UI.Utils.Anchor;

import com.google.gson.annotations.Expose;

/**
 * One side of a UIAnchor: when enabled, that edge of the rect stays distance pixels from the same
 * side of its parent.
 */
public class AnchorSide {
    @Expose
    public boolean enabled;
    @Expose
    public int distance;
}
