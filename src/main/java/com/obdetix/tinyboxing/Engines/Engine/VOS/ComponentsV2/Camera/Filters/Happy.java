/*
 * Brightens the image after the scene draws by adding a fixed texture, tinted by color, over the
 * camera's scaled rectangle. The first posDraw requests the texture from filterTextureAddress.
 * Drawing waits until the texture is loaded in OpenGL, the full-screen quad is built once, and
 * normal blending is restored after each draw. toJAVARuntime gives out a single cached FilterHappy
 * wrapper.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filters;

import JAVARuntime.FilterHappy;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Color.ColorINT;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Camera;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filter;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Texture.Texture;
import com.obdetix.tinyboxing.Engines.Graphics.FBOS.FrameBuffer;
import com.obdetix.tinyboxing.Engines.Graphics.GraphicsEngine;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.FSQ;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.GLES202;

public class Happy extends Filter {
    public static final String SERIALIZED_NAME = "Happy";

    public FSQ fsq = null;
    public Texture filterTexture;

    /**
     * Static, so every instance reads the same path. It is consulted only while filterTexture is
     * still null.
     */
    public static String filterTextureAddress = "@@ASSET@@/Engine/Filters/happy.jpg";

    @Expose
    public ColorINT color = new ColorINT(45, 255, 255, 255);

    public Happy() {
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

            // The additive factors give src*srcAlpha + dst. The color passed to draw tints the
            // texture before this sum, so its values scale how much light is added.
            GLES202.glBlendFunc(GLES202.GL_SRC_ALPHA, GLES202.GL_ONE);
            fsq.draw(filterTexture.ID, color, origin.shaderManager, camera.getScaledRectWidth(), camera.getScaledRectHeight(), camera.getScaledRectDeslocX(), camera.getScaledRectDeslocY(), null);

            // restore to normal
            activeFBO.setNormalBlend();
        }
    }

    /**
     * Created lazily on the first toJAVARuntime call and handed back on each later call.
     */
    FilterHappy run;
    @Override
    public FilterHappy toJAVARuntime() {
        if (run == null)
            return run = new FilterHappy(this);

        return run;
    }
}
