/*
 * Re-draws the camera's framebuffer color texture through the saturation shader before the camera
 * draws, passing the exposed strength as a uniform. The quad and its shader are built on the first
 * preDraw and reused afterwards. The draw uses scale 1 and offset 0, so it covers the whole target
 * instead of the camera's scaled rectangle.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filters;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Camera;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera.Filter;
import com.obdetix.tinyboxing.Engines.Graphics.FBOS.FrameBuffer;
import com.obdetix.tinyboxing.Engines.Graphics.GraphicsEngine;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.FSQ;
import com.obdetix.tinyboxing.Engines.Graphics.VOS.GLES202;

public class Saturation extends Filter {

    public final static String SERIALIZED_NAME = "Saturation";

    //# Fullscreen quad
    public FSQ fsq = null;

    /**
     * Exposed setting, sent every frame as u_strength.
     */
    @Expose
    public float strength = 1f;

    public Saturation() {
        super(SERIALIZED_NAME);
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public void preDraw(FrameBuffer frameBuffer, GraphicsEngine graphicsEngine, Camera camera) {
        super.preDraw(frameBuffer, graphicsEngine, camera);
        //# Load FSQ
        if (fsq == null) {
            fsq = new FSQ();
            fsq.load("Engine/Primitives/Models/fsq.obj", "Engine/FSQPos/saturation", graphicsEngine.shaderManager);
        }

        // A failure is only printed, and the uniform and the draw still run.
        try {
            fsq.attributes(graphicsEngine.shaderManager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //# Send strength
        int strengthLocation = GLES202.glGetUniformLocation(fsq.getProgram(), "u_strength");
        // The location is looked up by name each frame. Under OpenGL ES, a name absent from the
        // shader yields -1, and a set to -1 is ignored.
        GLES202.glUniform1f(strengthLocation, strength);

        //# Normal blendmode
        frameBuffer.setNormalBlend();
        //# Send transform matrix and draw model

        fsq.draw(
                frameBuffer.color.ID,
                graphicsEngine.shaderManager,
                1,
                1,
                0,
                0);

        //# Normal blendmode
        frameBuffer.setNormalBlend();
    }
}
