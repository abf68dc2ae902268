package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Light;

import android.opengl.Matrix;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Color.ColorINT;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3;
import com.obdetix.tinyboxing.Engines.Utils.Mathematicals.Mathf;
import com.obdetix.tinyboxing.Engines.Graphics.FBOS.FrameBuffer;

/**
 * A light of the world, placed and aimed by its GameObject's transform. Point and spot lights
 * reach diameter, directional lights distance, and the sun everything. Angles are in degrees
 * (0..180); the spot cone goes from angle to max_angle.
 */
public class Light extends Component {

    public static final String SERIALIZED_NAME = "Light";

    public enum Type {
        Sun, Point, Spot, Directional
    }

    @Expose
    public Type type = Type.Point;
    @Expose
    public ColorINT color = new ColorINT();
    @Expose
    public float intensity = 1;
    @Expose
    public boolean allowShadow = false;
    @Expose
    public float shadowStrength = 1;
    /**
     * 1 filters the shadow edge (the shader gets the texel size); 0 does not.
     */
    @Expose
    public int shadowsType = 0;
    @Expose
    public int shadowResolution = 1024;
    @Expose
    private float diameter = 10, distance = 10;
    @Expose
    private float angle = 45, max_angle = 60;
    @Expose
    private float min_bias = 0.0005f, max_bias = 0.005f;

    /**
     * The shadow map; LightRenderer creates it on first use.
     */
    public transient FrameBuffer shadowMaping;
    /**
     * Projection times view of the last shadow map drawn.
     */
    public transient float[] lightSpaceMatrix;
    /**
     * Set once a shadow map has been drawn for this light.
     */
    public transient boolean bakeCalculated;

    private transient float[] lastProjection, lastView;

    public Light() {
        super(SERIALIZED_NAME);
    }

    public float getDiameter() {
        return diameter;
    }

    public float getDistance() {
        return distance;
    }

    public float getAngle() {
        return angle;
    }

    public float getMax_angle() {
        return max_angle;
    }

    public float getMin_bias() {
        return min_bias;
    }

    public float getMax_bias() {
        return max_bias;
    }

    public int getShadowResolution() {
        return shadowResolution;
    }

    /**
     * The type as the shaders read it: Sun 0, Point 1, Spot 2, Directional 3.
     */
    public float getLightTypeToFloat() {
        return type.ordinal();
    }

    /**
     * Whether the shadow map is to be drawn now: each frame while shadows are allowed.
     */
    public boolean drawMap() {
        return allowShadow && gameObject != null;
    }

    /**
     * The view from the light's own transform.
     */
    public float[] calculateViewMatrix() {
        return lookAt(gameObject.transform.getGlobalPosition(), gameObject.transform.forward());
    }

    /**
     * The sun's view, placed around the given position and forward (the rendering camera's): it
     * looks along the light's forward at the point distance/2 ahead of the camera, from distance
     * away.
     */
    public float[] calculateViewMatrix(Vector3 position, Vector3 forward) {
        Vector3 direction = gameObject.transform.forward();
        Vector3 center = position.add(forward.multiply(distance * 0.5f));
        return lookAt(center.add(direction.multiply(-distance)), direction);
    }

    /**
     * Sun and directional lights cast along parallel rays, over distance each side; point and
     * spot lights from their position, up to diameter away. The map is square, so the size is not
     * used.
     */
    public float[] getProjectionMatrix(int width, int height) {
        lastProjection = new float[16];
        if (type == Type.Sun || type == Type.Directional) {
            Matrix.orthoM(lastProjection, 0, -distance, distance, -distance, distance, 0.1f, distance * 2);
        } else {
            float cone = type == Type.Spot ? Mathf.rangeConverter(max_angle, 0, 180F, 65F, 170F) : 120;
            Matrix.perspectiveM(lastProjection, 0, cone, 1, 0.1f, diameter);
        }
        return lastProjection;
    }

    /**
     * Sets lightSpaceMatrix from the last projection and view.
     */
    public void calculateLightSpaceMatrix() {
        if (lastProjection == null || lastView == null) {
            return;
        }
        if (lightSpaceMatrix == null) {
            lightSpaceMatrix = new float[16];
        }
        Matrix.multiplyMM(lightSpaceMatrix, 0, lastProjection, 0, lastView, 0);
    }

    private float[] lookAt(Vector3 eye, Vector3 direction) {
        float[] global = gameObject.transform.getMatrixPack().getGlobalMatrix();
        lastView = new float[16];
        Matrix.setLookAtM(lastView, 0, eye.x, eye.y, eye.z, eye.x + direction.x, eye.y + direction.y, eye.z + direction.z, global[4], global[5], global[6]);
        return lastView;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public Component.Type getType() {
        return Component.Type.Light;
    }
}
