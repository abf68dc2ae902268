package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera;

import android.opengl.Matrix;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3;
import com.obdetix.tinyboxing.Engines.Graphics.FBOS.FrameBuffer;

import java.util.ArrayList;
import java.util.List;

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
    /**
     * The vertical field of view in degrees (perspective), or the half height of the view in
     * world units (orthographic).
     */
    @Expose
    private float fieldOfView = 60, orthographicSize = 10;
    @Expose
    private float rectWidth = 1, rectHeight = 1, rectDeslocX = 0, rectDeslocY = 0;

    /**
     * The colour pass draws into geometryFBO; the light passes add up into lightFBO.
     */
    public transient FrameBuffer geometryFBO, lightFBO;

    /**
     * Its image filters, in order. They are saved with the camera, and loadFilters reads them back.
     */
    @Expose(deserialize = false)
    public List<Filter> filters = new ArrayList<>();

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

    /**
     * The projection for an image of width by height pixels, from 0.1 to the render distance.
     */
    public float[] getProjectionMatrix(int width, int height) {
        float[] m = new float[16];
        float aspect = height > 0 ? (float) width / height : 1;
        if (projection == Projection.Perspective) {
            Matrix.perspectiveM(m, 0, fieldOfView, aspect, 0.1f, renderDistance);
        } else {
            Matrix.orthoM(m, 0, -orthographicSize * aspect, orthographicSize * aspect, -orthographicSize, orthographicSize, 0.1f, renderDistance);
        }
        return m;
    }

    /**
     * Looks from the object's position along its forward (+Z), its +Y up.
     */
    public float[] getViewMatrix() {
        float[] m = new float[16];
        float[] global = gameObject.transform.getMatrixPack().getGlobalMatrix();
        Vector3 eye = gameObject.transform.getGlobalPosition();
        Vector3 forward = gameObject.transform.forward();
        Matrix.setLookAtM(m, 0, eye.x, eye.y, eye.z, eye.x + forward.x, eye.y + forward.y, eye.z + forward.z, global[4], global[5], global[6]);
        return m;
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

    /**
     * Reads the filters of the camera's JSON, each as the class of the Filters package its
     * serialized name names. One that is unknown or cannot be read is told through the console
     * and left out.
     */
    public void loadFilters(JsonObject json) {
        if (!json.has("filters")) {
            return;
        }
        for (JsonElement element : json.getAsJsonArray("filters")) {
            JsonObject filter = element.getAsJsonObject();
            String name = filter.has("serializedName") ? filter.get("serializedName").getAsString() : null;
            try {
                Class<? extends Filter> type = Class.forName(Filter.class.getPackage().getName() + ".Filters." + name).asSubclass(Filter.class);
                filters.add(Core.classExporter.getBuilder().fromJson(filter, type));
            } catch (ClassNotFoundException | ClassCastException e) {
                Core.console.LogError("Unknown camera filter: " + name);
            } catch (JsonParseException e) {
                Core.console.LogError("The camera filter " + name + " could not be read: " + e.getMessage());
            }
        }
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
