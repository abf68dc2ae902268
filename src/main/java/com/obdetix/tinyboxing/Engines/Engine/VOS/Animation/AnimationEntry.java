package com.obdetix.tinyboxing.Engines.Engine.VOS.Animation;

import com.google.gson.annotations.Expose;

/**
 * One animation of an AnimationPlayer, by its ".anim" file.
 */
public class AnimationEntry {
    @Expose
    public String animFile;

    public AnimationEntry(String animFile) {
        this.animFile = animFile;
    }
}
