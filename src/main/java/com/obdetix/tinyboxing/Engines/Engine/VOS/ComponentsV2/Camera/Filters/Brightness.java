/*
 * Brightens the camera image before the scene draws by running a full-screen quad through a
 * dedicated brightness shader that samples the active frame buffer's color texture. The quad is
 * built and loaded on the first preDraw and kept in fsq. Each later call reuses it, writes the
 * current strength to the shader and redraws with normal blending set both before and after the
 * draw.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filters;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Camera;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filter;
import com.obdetix.tinyboxing.Engines.Graphics.FBOS.FrameBuffer;
import com.obdetix.tinyboxing.Engines.Graphics.GraphicsEngine;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.FSQ;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.GLES202;

public class Brightness extends Filter {
    public static final String SERIALIZED_NAME = "Brightness";

    public FSQ fsq = null;

    /**
     * Written to u_strength on every preDraw, so an edit shows on the next frame; the default is
     * 0.1.
     */
    @Expose
    public float strength = 0.1f;

    public Brightness() {
        super(SERIALIZED_NAME);
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public void preDraw(FrameBuffer activeFBO, GraphicsEngine origin, Camera camera) {
        super.preDraw(activeFBO, origin, camera);

        if (fsq == null) {
            fsq = new FSQ();
            fsq.load("Engine/Primitives/Models/fsq.obj", "Engine/FSQPos/brightness", origin.shaderManager);
        }
        try {
            fsq.attributes(origin.shaderManager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The location is looked up on each call. If the shader has no u_strength, GL returns -1
        // and the following glUniform1f call is ignored.
        int uStrength = GLES202.glGetUniformLocation(fsq.getProgram(), "u_strength");
        GLES202.glUniform1f(uStrength, strength);

        activeFBO.setNormalBlend();
        fsq.draw(activeFBO.color.ID, origin.shaderManager, 1.0f, 1.0f, 0.0f, 0.0f);
        activeFBO.setNormalBlend();
    }
}
