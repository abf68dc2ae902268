/*
 * Adds a texture loaded from the violeta.jpg asset to the camera's image after the camera draws,
 * tinted by an exposed color. posDraw loads the texture and a fullscreen quad lazily, and skips
 * frames until the texture is in OpenGL. It then draws the quad with additive blending over the
 * camera's scaled rectangle and restores normal blending. toJAVARuntime returns one cached wrapper
 * per instance.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filters;

import JAVARuntime.FilterVioleta;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Color.ColorINT;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Camera;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filter;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Texture.Texture;
import com.obdetix.tinyboxing.Engines.Graphics.FBOS.FrameBuffer;
import com.obdetix.tinyboxing.Engines.Graphics.GraphicsEngine;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.FSQ;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.GLES202;

public class Violeta extends Filter {

    public final static String SERIALIZED_NAME = "Violeta";

    //# Fullscreen quad
    public FSQ fsq = null;

    //# texture
    public static String filterTextureAddress = "@@ASSET@@/Engine/Filters/violeta.jpg";
    /**
     * Loaded from the shared static address on the first posDraw. Later changes to that address
     * only reach instances whose texture is still null.
     */
    public Texture filterTexture;

    @Expose
    public ColorINT color = new ColorINT(100,255,255,255);

    public Violeta() {
        super(SERIALIZED_NAME);
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    /**
     * With GL_SRC_ALPHA, GL_ONE the texel times its alpha is added to the pixel. A texel of 1.0
     * with alpha 0.2 over 0.3 gives 0.2 + 0.3 = 0.5, so the result only ever brightens.
     */
    @Override
    public void posDraw(FrameBuffer frameBuffer, GraphicsEngine graphicsEngine, Camera camera) {
        super.posDraw(frameBuffer, graphicsEngine, camera);
        if (filterTexture == null) {
            filterTexture = graphicsEngine.textureManager.loadTexture(filterTextureAddress);
        }

        // Returns before the quad is built while the texture is not yet in OpenGL, so those frames
        // get no overlay.
        if (!filterTexture.loadedInOpenGL) return;
        //# Load FSQ
        if (fsq == null) {
            fsq = new FSQ();
            fsq.load("Engine/Primitives/Models/fsq.obj", graphicsEngine.shaderManager);
        }

        // A failure is only printed, and the draw still runs.
        try {
            fsq.attributes(graphicsEngine.shaderManager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //# Additive blendmode (GL_SRC_ALPHA, GL_ONE)
        GLES202.glBlendFunc(GLES202.GL_SRC_ALPHA, GLES202.GL_ONE);

        //# Send transform matrix and draw model
        fsq.draw(
                filterTexture.ID,
                color,
                graphicsEngine.shaderManager,
                camera.getScaledRectWidth(),
                camera.getScaledRectHeight(),
                camera.getScaledRectDeslocX(),
                camera.getScaledRectDeslocY(),
        null
        );

        //# Normal blendmode
        frameBuffer.setNormalBlend();
    }

    /**
     * Creates the wrapper on the first call and returns that same instance afterwards.
     */
    @Override
    public FilterVioleta toJAVARuntime() {
        if (run == null) {
            run = new FilterVioleta(this);
            return run;
        }
        return run;
    }

    FilterVioleta run;
}
