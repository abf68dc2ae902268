package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.UI;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.UI.Utils.Anchor.AnchorSide;

/**
 * Keeps the object's UIRect at set distances from the sides of its parent; the size fields hold the width and height when they are controlled instead of a side.
 */
public class UIAnchor extends Component {
    public static final String SERIALIZED_NAME = "UIAnchor";

    @Expose
    public AnchorSide left, right, top, bottom;
    @Expose
    public int sizeWidth;
    @Expose
    public boolean sizeControlsWidth;
    @Expose
    public int sizeHeight;
    @Expose
    public boolean sizeControlsHeight;

    public UIAnchor(AnchorSide left, AnchorSide right, AnchorSide top, AnchorSide bottom, int sizeWidth,
                    boolean sizeControlsWidth, int sizeHeight, boolean sizeControlsHeight) {
        super(SERIALIZED_NAME);
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.sizeWidth = sizeWidth;
        this.sizeControlsWidth = sizeControlsWidth;
        this.sizeHeight = sizeHeight;
        this.sizeControlsHeight = sizeControlsHeight;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public Component.Type getType() {
        return Component.Type.UIAnchor;
    }
}
