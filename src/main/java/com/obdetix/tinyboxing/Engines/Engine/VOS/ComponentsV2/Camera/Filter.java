package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Graphics.FBOS.FrameBuffer;
import com.obdetix.tinyboxing.Engines.Graphics.GraphicsEngine;

/**
 * The base of a camera's image filters. It is not a Component: a Camera holds its filters and
 * calls preDraw over its rendered image (activeFBO) before that image goes to the screen, and
 * posDraw after, over the camera's screen rect. serializedName is saved with the filter's @Expose
 * fields, so that loading can build the right class.
 */
public abstract class Filter {

    @Expose
    public String serializedName;

    public Filter(String serializedName) {
        this.serializedName = serializedName;
    }

    public String getTittle() {
        return serializedName;
    }

    public void preDraw(FrameBuffer activeFBO, GraphicsEngine origin, Camera camera) {
    }

    public void posDraw(FrameBuffer activeFBO, GraphicsEngine origin, Camera camera) {
    }

    /**
     * Filters without a script wrapper return null.
     */
    public JAVARuntime.Filter toJAVARuntime() {
        return null;
    }
}
