package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;
import com.obdetix.tinyboxing.Engines.Graphics.FBOS.FrameBuffer;

/**
 * A view of the world. The render passes draw it into its frame buffers, and its image is then
 * shown in its rectangle of the screen: width, height and offset from the top-left corner, as
 * fractions 0..1 of the screen.
 */
public class Camera extends Component {

    public static final String SERIALIZED_NAME = "Camera";

    public enum Projection {
        Perspective, Orthographic
    }

    @Expose
    private Projection projection = Projection.Perspective;
    @Expose
    private float renderDistance = 1000;
    @Expose
    private float rectWidth = 1, rectHeight = 1, rectDeslocX = 0, rectDeslocY = 0;

    /**
     * The colour pass draws into geometryFBO; the light passes add up into lightFBO.
     */
    public transient FrameBuffer geometryFBO, lightFBO;

    public Camera() {
        super(SERIALIZED_NAME);
    }

    public Projection getProjection() {
        return projection;
    }

    /**
     * A plain distance; callers square it to compare with squared distances.
     */
    public float getRenderDistance() {
        return renderDistance;
    }

    public float getScaledRectWidth() {
        return rectWidth;
    }

    public float getScaledRectHeight() {
        return rectHeight;
    }

    public float getScaledRectDeslocX() {
        return rectDeslocX;
    }

    public float getScaledRectDeslocY() {
        return rectDeslocY;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public Component.Type getType() {
        return Component.Type.Camera;
    }
}
