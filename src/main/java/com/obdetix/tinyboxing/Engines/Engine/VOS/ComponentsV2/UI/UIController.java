package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.UI;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;

/**
 * The root of a UI tree; showBorder draws the screen border in the editor.
 */
public class UIController extends Component {
    public static final String SERIALIZED_NAME = "UIController";

    @Expose
    public boolean showBorder;

    public UIController(boolean showBorder) {
        super(SERIALIZED_NAME);
        this.showBorder = showBorder;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public Component.Type getType() {
        return Component.Type.UIController;
    }
}
