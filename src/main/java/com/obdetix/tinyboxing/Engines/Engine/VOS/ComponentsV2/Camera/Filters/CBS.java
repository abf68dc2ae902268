/*
 * Adjusts contrast, brightness and saturation in one pre-draw pass by drawing a full-screen quad
 * with a dedicated shader over the active frame buffer's color texture. The quad is loaded once
 * into fsq and reused. On every call the three exposed values are written to u_con, u_bri and
 * u_sat of the quad's program, and the quad is then drawn with normal blending set on both sides
 * of the draw.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filters;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Camera;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filter;
import com.obdetix.tinyboxing.Engines.Graphics.FBOS.FrameBuffer;
import com.obdetix.tinyboxing.Engines.Graphics.GraphicsEngine;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.FSQ;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.GLES202;

public class CBS extends Filter {
    public static final String SERIALIZED_NAME = "CBS";

    public FSQ fsq = null;

    @Expose
    public float contrast = 1.0f;

    @Expose
    public float brightness = 0.1f;

    @Expose
    public float saturation = 1.0f;

    public CBS() {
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
            fsq.load("Engine/Primitives/Models/fsq.obj", "Engine/FSQPos/cbs", origin.shaderManager);
        }
        try {
            fsq.attributes(origin.shaderManager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fetched once so that all three uniform lookups below target the same program. A name the
        // shader lacks yields location -1, which glUniform1f ignores.
        int mProgram = fsq.getProgram();

        int uCon = GLES202.glGetUniformLocation(mProgram, "u_con");
        GLES202.glUniform1f(uCon, contrast);

        int uBri = GLES202.glGetUniformLocation(mProgram, "u_bri");
        GLES202.glUniform1f(uBri, brightness);

        // Each value is sent again every frame, so a change to any exposed field takes effect on
        // the next preDraw without reloading the shader.
        int uSat = GLES202.glGetUniformLocation(mProgram, "u_sat");
        GLES202.glUniform1f(uSat, saturation);

        activeFBO.setNormalBlend();
        fsq.draw(activeFBO.color.ID, origin.shaderManager, 1.0f, 1.0f, 0.0f, 0.0f);
        activeFBO.setNormalBlend();
    }
}
