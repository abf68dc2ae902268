/*
 * Holds a progress bar's two images and its two values as exposed fields. It overrides no start or
 * update.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.UI;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.UI.Utils.SingleImage;

/**
 * A bar that fills handle over background by value / maxValue.
 */
public class UIProgressBar extends Component {
    public static final String SERIALIZED_NAME = "UIProgressBar";

    /**
     * background and handle are SingleImage objects, so Gson saves each one as a nested object
     * with its own file and color.
     */
    @Expose
    public SingleImage background;
    @Expose
    public SingleImage handle;
    @Expose
    public float maxValue;
    @Expose
    public float value;

    /**
     * value and maxValue are stored as given; no step here keeps value between zero and maxValue.
     */
    public UIProgressBar(SingleImage background, SingleImage handle, float maxValue, float value) {
        super(SERIALIZED_NAME);
        this.background = background;
        this.handle = handle;
        this.maxValue = maxValue;
        this.value = value;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public Component.Type getType() {
        return Component.Type.UIProgressBar;
    }
}
