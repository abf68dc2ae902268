package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Camera;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Graphics.FBOS.FrameBuffer;
import com.obdetix.tinyboxing.Engines.Graphics.GraphicsEngine;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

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
     * True for a filter that redraws the camera's image in preDraw (it overrides preDraw): the
     * camera then has it draw into another buffer, which holds the image from there on.
     */
    public boolean redrawsImage() {
        try {
            return getClass().getMethod("preDraw", FrameBuffer.class, GraphicsEngine.class, Camera.class).getDeclaringClass() != Filter.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * On a new GL surface, drops what the filter made for the old one: its public fields that are
     * not saved (its quad, its texture and the path that texture came from), so that it makes
     * them again when it next draws.
     */
    public void onSurfaceCreated() {
        for (Field field : getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && field.getAnnotation(Expose.class) == null) {
                try {
                    field.set(this, null);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Filters without a script wrapper return null.
     */
    public JAVARuntime.Filter toJAVARuntime() {
        return null;
    }
}
