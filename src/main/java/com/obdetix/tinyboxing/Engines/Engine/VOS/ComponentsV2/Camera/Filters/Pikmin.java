/*
 * Lays a fixed image, tinted by color, over the camera's scaled rectangle after the scene draws,
 * using the frame buffer's normal blending rather than an additive or multiplicative mode. The
 * first posDraw requests the texture from filterTextureAddress. The draw waits until the texture
 * is loaded in OpenGL, and the full-screen quad is built once and reused. toJAVARuntime hands out
 * one cached FilterPikmin wrapper.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filters;

import JAVARuntime.FilterPikmin;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Color.ColorINT;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Camera;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filter;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Texture.Texture;
import com.obdetix.tinyboxing.Engines.Graphics.FBOS.FrameBuffer;
import com.obdetix.tinyboxing.Engines.Graphics.GraphicsEngine;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.FSQ;

public class Pikmin extends Filter {
    public static final String SERIALIZED_NAME = "Pikmin";

    public FSQ fsq = null;
    public Texture filterTexture;

    /**
     * Static and shared across instances. It is read only while filterTexture is still null.
     */
    public static String filterTextureAddress = "@@ASSET@@/Engine/Filters/pikmin.png";

    @Expose
    public ColorINT color = new ColorINT(100, 255, 255, 255);

    public Pikmin() {
        super(SERIALIZED_NAME);
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public void posDraw(FrameBuffer activeFBO, GraphicsEngine origin, Camera camera) {
        super.posDraw(activeFBO, origin, camera);

        if (filterTexture == null) {
            filterTexture = origin.textureManager.loadTexture(filterTextureAddress);
        }

        if (filterTexture.loadedInOpenGL) {
            if (fsq == null) {
                fsq = new FSQ();
                fsq.load("Engine/Primitives/Models/fsq.obj", origin.shaderManager);
            }
            try {
                fsq.attributes(origin.shaderManager);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Normal blending is set before the draw so that any state left by an earlier filter
            // does not affect this overlay. It is set again afterwards to match the other filters,
            // which all end posDraw in normal blending.
            activeFBO.setNormalBlend();
            fsq.draw(filterTexture.ID, color, origin.shaderManager, camera.getScaledRectWidth(), camera.getScaledRectHeight(), camera.getScaledRectDeslocX(), camera.getScaledRectDeslocY(), null);
            activeFBO.setNormalBlend();
        }
    }

    /**
     * Built on the first toJAVARuntime call and returned unchanged afterwards, so callers share
     * one wrapper bound to this filter.
     */
    FilterPikmin run;
    @Override
    public FilterPikmin toJAVARuntime() {
        if (run == null)
            return run = new FilterPikmin(this);

        return run;
    }
}
