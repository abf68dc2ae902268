/*
 * Holds deprecated first-format sound player fields; upgrade passes all seven, unchanged and in
 * order, to a new SoundPlayer.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Sound.SoundPlayer;

import java.io.Serializable;

@Deprecated
public class V1LoaderSoundPlayer implements Serializable {

    @Expose public String file;
    @Expose public boolean playOnStart;
    @Expose public float volume;
    @Expose public float diameter;
    @Expose public boolean loop;
    @Expose public boolean showGizmo;
    @Expose public boolean showDiameterGizmo;

    /**
     * Gives deserializers an argument-free constructor; before loading, every field holds its Java
     * default: null, false or 0.
     */
    @Deprecated
    public V1LoaderSoundPlayer() {}

    public SoundPlayer upgrade() {
        return new SoundPlayer(file, playOnStart, volume, diameter, loop, showGizmo, showDiameterGizmo);
    }
}
