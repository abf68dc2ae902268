/*
 * Overlays a user-chosen texture, tinted by color, across the camera's scaled rectangle after the
 * scene is drawn, using a selectable blend mode. posDraw first keeps filterTexture in step with
 * textureFile. Once the texture reports it is loaded in OpenGL, posDraw builds the full-screen
 * quad lazily, sets the blend function for blend, draws, and then resets normal blending.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filters;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Color.ColorINT;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Camera;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filter;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Texture.Texture;
import com.obdetix.tinyboxing.Engines.Graphics.FBOS.FrameBuffer;
import com.obdetix.tinyboxing.Engines.Graphics.GraphicsEngine;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.FSQ;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.GLES202;

public class Custom extends Filter {
    public static final String SERIALIZED_NAME = "Custom";

    public FSQ fsq = null;
    public Texture filterTexture;
    /**
     * The path that filterTexture was last loaded from. It is compared with textureFile so that a
     * change is detected without reloading every frame.
     */
    public String loadedTexture;


    @Expose
    public String textureFile = null;

    @Expose
    public ColorINT color = new ColorINT(147, 255, 255, 255);

    public enum Blend {
        Additive,
        Normal,
        Subtractive
    }

    @Expose
    public Blend blend = Blend.Additive;

    public Custom() {
        super(SERIALIZED_NAME);
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public void posDraw(FrameBuffer activeFBO, GraphicsEngine origin, Camera camera) {
        super.posDraw(activeFBO, origin, camera);

        // A reload happens only when textureFile is non-empty and differs from loadedTexture. For
        // example, switching from a.png to b.png loads b.png once. Clearing textureFile to null or
        // empty keeps the previously loaded texture drawing.
        if (loadedTexture == null) {
            if (textureFile != null && !textureFile.isEmpty()) {
                filterTexture = origin.textureManager.loadTexture(textureFile);
                loadedTexture = textureFile;
            }
        } else {
            if (!loadedTexture.equals(textureFile)) {
                if (textureFile != null && !textureFile.isEmpty()) {
                    filterTexture = origin.textureManager.loadTexture(textureFile);
                    loadedTexture = textureFile;
                }
            }
        }

        // Drawing is skipped until the texture manager marks the texture as uploaded, so a pending
        // load only delays the overlay.
        if (filterTexture != null && filterTexture.loadedInOpenGL) {
            if (fsq == null) {
                fsq = new FSQ();
                fsq.load("Engine/Primitives/Models/fsq.obj", origin.shaderManager);
            }
            try {
                fsq.attributes(origin.shaderManager);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Additive gives src*srcAlpha + dst, which only brightens. Subtractive gives src*dst +
            // dst*(1-srcAlpha), which darkens. Normal defers to the frame buffer's own blend
            // setting.
            switch (blend) {
                case Additive: {
                    GLES202.glBlendFunc(GLES202.GL_SRC_ALPHA, GLES202.GL_ONE);
                    break;
                }
                case Normal: {
                    activeFBO.setNormalBlend();
                    break;
                }
                case Subtractive: {
                    GLES202.glBlendFunc(GLES202.GL_DST_COLOR, GLES202.GL_ONE_MINUS_SRC_ALPHA);
                    break;
                }
                default:
                    break;
            }

            fsq.draw(this.filterTexture.ID, color, origin.shaderManager, camera.getScaledRectWidth(), camera.getScaledRectHeight(), camera.getScaledRectDeslocX(), camera.getScaledRectDeslocY(), null);

            // restore to normal
            activeFBO.setNormalBlend();
        }
    }
}
