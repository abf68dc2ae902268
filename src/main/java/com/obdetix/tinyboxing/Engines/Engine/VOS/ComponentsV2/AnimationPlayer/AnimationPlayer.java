package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.AnimationPlayer;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Engines.Engine.Engine;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Animation.AnimationEntry;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays ".anim" animations on the bones under its object.
 */
public class AnimationPlayer extends Component {
    public static final String SERIALIZED_NAME = "AnimationPlayer";

    @Expose
    public List<AnimationEntry> entriesList = new ArrayList<>();

    public AnimationPlayer() {
        super(SERIALIZED_NAME);
    }

    public List<AnimationEntry> getEntriesList() {
        return entriesList;
    }

    @Override
    public void update(GameObject gameObject, Engine engine, Context context, boolean playing) {
        // TODO(dae) pose the bones (children whose DUPLICABLE_GUID is a FrameEntry.guid) from the entries' keyframes.
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public Component.Type getType() {
        return Component.Type.AnimationPlayer;
    }
}
