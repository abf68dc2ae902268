package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.UI;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.Engine;
import com.obdetix.tinyboxing.Engines.Engine.Pipelines.Render.GUIRPL;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Color.ColorINT;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Texture.Texture;

/**
 * An image on the screen: imageFile tinted by color (null color = untinted), drawn through GUIRPL.
 */
public class UIImage extends Component {
    public static final String SERIALIZED_NAME = "UIImage";

    @Expose
    public String imageFile;
    @Expose
    public ColorINT color;

    /**
     * Set by each update: the image's texture, and the object's UIRect it is drawn on.
     */
    public transient Texture texture;
    public transient UIRect rect;

    public UIImage(String imageFile, ColorINT color) {
        super(SERIALIZED_NAME);
        this.imageFile = imageFile;
        this.color = color;
    }

    @Override
    public void start(GameObject gameObject, Engine engine, Context context, boolean playing) {
        update(gameObject, engine, context, playing);
    }

    /**
     * Loads imageFile (the texture manager keeps one texture per file) and queues this image for
     * the GUI draw of this frame; an object without a UIRect has no place on the screen for it.
     */
    @Override
    public void update(GameObject gameObject, Engine engine, Context context, boolean playing) {
        texture = engine.graphicsEngine.textureManager.loadTexture(imageFile);
        rect = (UIRect) gameObject.getObjectComponents().findComponent(Component.Type.UIRect);
        if (rect != null) {
            engine.graphicsEngine.guiList.add(new GUIRPL(gameObject.transform, this, engine));
        }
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
