/*
 * Adjusts contrast in a pre-draw pass by drawing a full-screen quad with a dedicated contrast
 * shader over the active frame buffer's color texture. The quad is built and loaded on the first
 * preDraw, cached in fsq and reused. Each call writes strength to u_strength and then draws with
 * normal blending set before and after the draw.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filters;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Camera;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filter;
import com.obdetix.tinyboxing.Engines.Graphics.FBOS.FrameBuffer;
import com.obdetix.tinyboxing.Engines.Graphics.GraphicsEngine;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.FSQ;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.GLES202;

public class Contrast extends Filter {
    public static final String SERIALIZED_NAME = "Contrast";

    public FSQ fsq = null;

    /**
     * The default is 1. It is sent unchanged as u_strength on every preDraw, so edits apply on the
     * next frame.
     */
    @Expose
    public float strength = 1f;

    public Contrast() {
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
            fsq.load("Engine/Primitives/Models/fsq.obj", "Engine/FSQPos/contrast", origin.shaderManager);
        }
        try {
            fsq.attributes(origin.shaderManager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int uStrength = GLES202.glGetUniformLocation(fsq.getProgram(), "u_strength");
        GLES202.glUniform1f(uStrength, strength);

        activeFBO.setNormalBlend();
        fsq.draw(activeFBO.color.ID, origin.shaderManager, 1.0f, 1.0f, 0.0f, 0.0f);
        activeFBO.setNormalBlend();
    }
}
