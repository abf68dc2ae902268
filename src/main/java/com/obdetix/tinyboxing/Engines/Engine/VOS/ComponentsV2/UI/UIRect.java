/*
 * Stores a screen rectangle that other components look up. UIImage.update finds it through
 * findComponent and queues its draw only when this rectangle exists.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.UI;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Quaternion.Quaternion;

/**
 * A rectangle on the screen, in pixel edges, turned by rotation; a higher layer draws on top.
 */
public class UIRect extends Component {
    public static final String SERIALIZED_NAME = "UIRect";

    /**
     * The edges are separate ints and the constructor checks none of them, so a left greater than
     * right, or a top greater than bottom, is stored as given.
     */
    @Expose
    public int left, right, top, bottom;
    @Expose
    public Quaternion rotation;
    @Expose
    public int layer;

    public UIRect(int left, int right, int top, int bottom, Quaternion rotation, int layer) {
        super(SERIALIZED_NAME);
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.rotation = rotation;
        this.layer = layer;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    /**
     * UIImage searches for Component.Type.UIRect, so changing this value would keep every image
     * from being drawn.
     */
    @Override
    public Component.Type getType() {
        return Component.Type.UIRect;
    }
}
