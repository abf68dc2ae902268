/*
 * Holds the saved settings of a sound component; the constructor sets every field, Gson writes the
 * @Expose fields with the world, and the title and type name it SoundPlayer.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Sound;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;

/**
 * Plays a sound file from the object; diameter is the range it is heard in, shown by the gizmos.
 */
public class SoundPlayer extends Component {
    /**
     * Passed to the Component constructor and also returned as the title.
     */
    public static final String SERIALIZED_NAME = "SoundPlayer";

    @Expose
    public String file;
    @Expose
    public boolean playOnStart;
    @Expose
    public float volume;
    @Expose
    public float diameter;
    @Expose
    public boolean loop;
    @Expose
    public boolean showGizmo;
    @Expose
    public boolean showDiameterGizmo;

    /**
     * No field has an initializer, so each value here, such as volume and diameter, comes only
     * from the caller.
     */
    public SoundPlayer(String file, boolean playOnStart, float volume, float diameter, boolean loop, boolean showGizmo, boolean showDiameterGizmo) {
        super(SERIALIZED_NAME);
        this.file = file;
        this.playOnStart = playOnStart;
        this.volume = volume;
        this.diameter = diameter;
        this.loop = loop;
        this.showGizmo = showGizmo;
        this.showDiameterGizmo = showDiameterGizmo;
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public Component.Type getType() {
        return Component.Type.SoundPlayer;
    }
}
