/*
 * Darkens the image after the scene draws by laying a fixed texture, tinted by color, over the
 * camera's scaled rectangle with a multiplicative blend. The first posDraw requests the texture.
 * Nothing is drawn until it reports being loaded in OpenGL. The full-screen quad is built once and
 * reused, and normal blending is reset after each draw. toJAVARuntime returns one cached
 * FilterNightForest wrapper.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filters;

import JAVARuntime.FilterNightForest;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Color.ColorINT;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Camera;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filter;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Texture.Texture;
import com.obdetix.tinyboxing.Engines.Graphics.FBOS.FrameBuffer;
import com.obdetix.tinyboxing.Engines.Graphics.GraphicsEngine;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.FSQ;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.GLES202;

public class NightForest extends Filter {
    public static final String SERIALIZED_NAME = "NightForest";

    public FSQ fsq = null;
    public Texture filterTexture;

    /**
     * Points at the same file as Forest's address, but this filter multiplies it into the image
     * instead of adding it.
     */
    public static String filterTextureAddress = "@@ASSET@@/Engine/Filters/forest.jpg";

    @Expose
    public ColorINT color = new ColorINT(147, 255, 255, 255);

    public NightForest() {
        super(SERIALIZED_NAME);
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public void posDraw(FrameBuffer activeFBO, GraphicsEngine origin, Camera camera) {
        super.posDraw(activeFBO, origin, camera);

        if (this.filterTexture == null) {
            this.filterTexture = origin.textureManager.loadTexture(filterTextureAddress);
        }

        if (this.filterTexture.loadedInOpenGL) {
            if (fsq == null) {
                fsq = new FSQ();
                fsq.load("Engine/Primitives/Models/fsq.obj", origin.shaderManager);
            }
            try {
                fsq.attributes(origin.shaderManager);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The output is src*dst + dst*(1-srcAlpha). A white texel at full alpha keeps the
            // pixel as is, and a 0.25 texel at full alpha leaves a quarter of it.
            GLES202.glBlendFunc(GLES202.GL_DST_COLOR, GLES202.GL_ONE_MINUS_SRC_ALPHA); // Dark overlay
            fsq.draw(this.filterTexture.ID, color, origin.shaderManager, camera.getScaledRectWidth(), camera.getScaledRectHeight(), camera.getScaledRectDeslocX(), camera.getScaledRectDeslocY(), null);

            // restore to normal
            activeFBO.setNormalBlend();
        }
    }

    /**
     * Created on the first toJAVARuntime call and cached, so every later call returns the same
     * wrapper.
     */
    FilterNightForest run;
    @Override
    public FilterNightForest toJAVARuntime() {
        if (run == null)
            return run = new FilterNightForest(this);

        return run;
    }
}
