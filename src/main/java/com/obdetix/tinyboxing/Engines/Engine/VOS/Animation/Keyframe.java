/*
 * One keyframe of an Animation: an index and the poses of its bones, one FrameEntry per bone.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.Animation;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Keyframe {
    @Expose
    public int index;
    @Expose
    public List<FrameEntry> entryList = new ArrayList<>();

    public Keyframe(int index) {
        this.index = index;
    }
}
