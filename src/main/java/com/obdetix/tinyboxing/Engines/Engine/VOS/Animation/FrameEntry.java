package com.obdetix.tinyboxing.Engines.Engine.VOS.Animation;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Quaternion.Quaternion;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3;

/**
 * The pose of one bone in a keyframe; guid is the bone object's DUPLICABLE_GUID. A value left null
 * was not stored for this frame.
 */
public class FrameEntry {
    @Expose
    public String guid;
    @Expose
    public Vector3 position;
    @Expose
    public Quaternion rotation;
    @Expose
    public Vector3 scale;

    public FrameEntry(String guid) {
        this.guid = guid;
    }

    public void storePosition(Vector3 position) {
        this.position = position;
    }

    public void storeRotation(Quaternion rotation) {
        this.rotation = rotation;
    }

    public void storeScale(Vector3 scale) {
        this.scale = scale;
    }
}
