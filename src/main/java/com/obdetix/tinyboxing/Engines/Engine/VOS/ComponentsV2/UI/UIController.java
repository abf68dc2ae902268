package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.UI;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.Engine;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;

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
    public void update(GameObject gameObject, Engine engine, Context context, boolean playing) {
        // TODO(gui) lay out the UI under this object and draw the border when showBorder.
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
