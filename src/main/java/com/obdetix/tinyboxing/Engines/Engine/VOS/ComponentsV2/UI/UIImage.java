package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.UI;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.Engine;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Color.ColorINT;

/**
 * An image on the screen: imageFile tinted by color (null color = untinted), drawn through GUIRPL.
 */
public class UIImage extends Component {
    public static final String SERIALIZED_NAME = "UIImage";

    @Expose
    public String imageFile;
    @Expose
    public ColorINT color;

    public UIImage(String imageFile, ColorINT color) {
        super(SERIALIZED_NAME);
        this.imageFile = imageFile;
        this.color = color;
    }

    @Override
    public void update(GameObject gameObject, Engine engine, Context context, boolean playing) {
        // TODO(gui) load imageFile and queue the GUI draw of this image.
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public Component.Type getType() {
        return Component.Type.UIImage;
    }
}
