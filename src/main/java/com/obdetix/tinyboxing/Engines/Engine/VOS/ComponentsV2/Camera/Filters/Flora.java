/*
 * Draws a fixed texture, tinted by color, over the camera's scaled rectangle after the scene,
 * blended as a multiplicative dark overlay. posDraw loads the texture from filterTextureAddress
 * the first time and waits until it is loaded in OpenGL. It then builds the full-screen quad once,
 * draws with the overlay blend function and restores normal blending. toJAVARuntime hands out one
 * cached FilterFlora wrapper.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filters;

import JAVARuntime.FilterFlora;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Color.ColorINT;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Camera;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filter;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Texture.Texture;
import com.obdetix.tinyboxing.Engines.Graphics.FBOS.FrameBuffer;
import com.obdetix.tinyboxing.Engines.Graphics.GraphicsEngine;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.FSQ;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.GLES202;

public class Flora extends Filter {
    public static final String SERIALIZED_NAME = "Flora";

    public FSQ fsq = null;
    public Texture filterTexture;

    /**
     * Static, so it is shared by every instance. Changing it affects only instances whose
     * filterTexture is still null.
     */
    public static String filterTextureAddress = "@@ASSET@@/Engine/Filters/rose.jpg";

    @Expose
    public ColorINT color = new ColorINT(147, 255, 255, 255);

    public Flora() {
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


            // With these factors the output is src*dst + dst*(1-srcAlpha). A white texel at full
            // alpha gives 1*dst + 0 = dst, leaving the pixel unchanged, while a 0.5 texel at full
            // alpha halves it.
            GLES202.glBlendFunc(GLES202.GL_DST_COLOR, GLES202.GL_ONE_MINUS_SRC_ALPHA); // Dark overlay
            fsq.draw(filterTexture.ID, color, origin.shaderManager, camera.getScaledRectWidth(), camera.getScaledRectHeight(), camera.getScaledRectDeslocX(), camera.getScaledRectDeslocY(), null);

            // restore to normal
            activeFBO.setNormalBlend();
        }
    }

    /**
     * Created on the first toJAVARuntime call and returned on every later call, so all callers
     * share one wrapper bound to this filter.
     */
    FilterFlora run;
    @Override
    public FilterFlora toJAVARuntime() {
        if (run == null)
            return run = new FilterFlora(this);

        return run;
    }
}
