package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Light;

import android.opengl.Matrix;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Color.ColorINT;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3;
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
     * Whether the shadow map is to be drawn now.
     */
    public boolean drawMap() {
        // TODO(render): decide when the shadow map is redrawn
        return false;
    }

    /**
     * The view from the light's own transform.
     */
    public float[] calculateViewMatrix() {
        // TODO(render): look from the light's position along its forward
        return identity();
    }

    /**
     * The sun's view, placed around the given position and forward (the rendering camera's).
     */
    public float[] calculateViewMatrix(Vector3 position, Vector3 forward) {
        // TODO(render): look along the light's forward around position
        return identity();
    }

    public float[] getProjectionMatrix(int width, int height) {
        // TODO(render): the light's shadow projection
        return identity();
    }

    /**
     * Sets lightSpaceMatrix from the last projection and view.
     */
    public void calculateLightSpaceMatrix() {
        // TODO(render): lightSpaceMatrix = projection * view
    }

    private static float[] identity() {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        return m;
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
