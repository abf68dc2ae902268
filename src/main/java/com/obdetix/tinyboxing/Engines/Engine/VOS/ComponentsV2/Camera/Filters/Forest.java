/*
 * Adds a fixed texture, tinted by color, onto the camera's scaled rectangle after the scene draws,
 * using additive blending. posDraw loads the texture from filterTextureAddress once, does nothing
 * until it is loaded in OpenGL, then builds the full-screen quad a single time. Each frame it
 * draws the quad and restores normal blending. toJAVARuntime returns one cached FilterForest
 * wrapper.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filters;

import JAVARuntime.FilterForest;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Color.ColorINT;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Camera;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filter;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Texture.Texture;
import com.obdetix.tinyboxing.Engines.Graphics.FBOS.FrameBuffer;
import com.obdetix.tinyboxing.Engines.Graphics.GraphicsEngine;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.FSQ;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.GLES202;

public class Forest extends Filter {
    public static final String SERIALIZED_NAME = "Forest";

    public FSQ fsq = null;
    public Texture filterTexture;

    /**
     * Static and shared by all instances. A change affects only instances that have not loaded
     * their texture yet.
     */
    public static String filterTextureAddress = "@@ASSET@@/Engine/Filters/forest.jpg";

    @Expose
    public ColorINT color = new ColorINT(147, 255, 255, 255);

    public Forest() {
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


            // The output is src*srcAlpha + dst, so the overlay can only brighten. For example, a
            // texel of 0.4 at alpha 0.5 adds 0.2 to the channel, clamped at 1 in a fixed-point
            // buffer.
            GLES202.glBlendFunc(GLES202.GL_SRC_ALPHA, GLES202.GL_ONE);
            fsq.draw(filterTexture.ID, color, origin.shaderManager, camera.getScaledRectWidth(), camera.getScaledRectHeight(), camera.getScaledRectDeslocX(), camera.getScaledRectDeslocY(), null);

            // restore to normal
            activeFBO.setNormalBlend();
        }
    }

    /**
     * Built on the first toJAVARuntime call and then reused, so repeated calls return the same
     * wrapper for this filter.
     */
    FilterForest run;
    @Override
    public FilterForest toJAVARuntime() {
        if (run == null)
            return run = new FilterForest(this);

        return run;
    }
}
