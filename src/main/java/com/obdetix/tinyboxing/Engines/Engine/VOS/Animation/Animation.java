package com.obdetix.tinyboxing.Engines.Engine.VOS.Animation;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Core.Core;

import java.util.ArrayList;
import java.util.List;

/**
 * A skeleton animation, saved as a ".anim" file: keyframes in play order, each with one entry per
 * bone.
 */
public class Animation {
    @Expose
    public List<Keyframe> frames = new ArrayList<>();
    @Expose
    public int length;

    /**
     * Sets length to the number of keyframes.
     */
    public void generateProperties() {
        length = frames.size();
    }

    public int getLength() {
        return length;
    }

    public String toJson() {
        return Core.classExporter.getBuilder().toJson(this);
    }
}
