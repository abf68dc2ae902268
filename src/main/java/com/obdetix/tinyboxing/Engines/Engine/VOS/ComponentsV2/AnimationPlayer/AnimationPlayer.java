/*
 * Loads one animation in start and, in each update, picks a keyframe from the time played and
 * copies its stored poses onto the matching descendant objects. start resets the state and must
 * run before update, which does nothing while no animation is held. The bone lookup is rebuilt on
 * every update from the object's current subtree, so bones added or removed while playing are
 * found.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.AnimationPlayer;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.Engine;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Animation.Animation;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Animation.AnimationEntry;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Animation.FrameEntry;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Animation.Keyframe;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Quaternion.Quaternion;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Time;
import com.obdetix.tinyboxing.Engines.Engine.VOS.Vector.Vector3.Vector3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the ".anim" animation of its first entry, looping, on the bones under its object: each
 * keyframe poses the bones whose DUPLICABLE_GUID its entries name. Keyframes hold only their
 * order, so they follow each other KEYFRAMES_PER_SECOND a second of scaled time.
 */
public class AnimationPlayer extends Component {
    public static final String SERIALIZED_NAME = "AnimationPlayer";
    public static final float KEYFRAMES_PER_SECOND = 24;

    @Expose
    public List<AnimationEntry> entriesList = new ArrayList<>();

    /**
     * Null while nothing can play: no entries, a missing or unreadable file, or no keyframes.
     */
    private transient Animation animation;
    /**
     * Seconds of scaled time since start; the modulo in update wraps it into the keyframe list.
     */
    private transient float time;

    public AnimationPlayer() {
        super(SERIALIZED_NAME);
    }

    public List<AnimationEntry> getEntriesList() {
        return entriesList;
    }

    /**
     * Reads the first entry's file; one that cannot be read is told through the console.
     */
    @Override
    public void start(GameObject gameObject, Engine engine, Context context, boolean playing) {
        // Reset first, so a restart plays from the first keyframe and a failed load leaves no
        // earlier animation behind.
        animation = null;
        time = 0;
        // Only the first entry is played; any others are ignored.
        if (entriesList.isEmpty()) return;
        String file = entriesList.get(0).animFile;
        String json = Core.classExporter.loadJson(file, context);
        if (json == null) {
            Core.console.LogError("The animation file does not exist: " + file);
            return;
        }
        try {
            animation = Core.classExporter.getBuilder().fromJson(json, Animation.class);
        } catch (RuntimeException e) {
            Core.console.LogError("The animation " + file + " could not be read: " + e.getMessage());
        }
        // Dropping an empty animation keeps update from taking a modulo by zero.
        if (animation != null && (animation.frames == null || animation.frames.isEmpty())) {
            animation = null;
        }
    }

    @Override
    public void update(GameObject gameObject, Engine engine, Context context, boolean playing) {
        if (animation == null) return;
        time += Time.getScaledDeltaTime();
        // At 0.5 s, 0.5 * 24 = 12; with 10 keyframes 12 % 10 = 2, so the third keyframe shows.
        Keyframe keyframe = animation.frames.get((int) (time * KEYFRAMES_PER_SECOND) % animation.frames.size());

        Map<String, GameObject> bones = new HashMap<>();
        addBones(gameObject, bones);
        for (FrameEntry entry : keyframe.entryList) {
            // Entries naming no current descendant are skipped.
            GameObject bone = bones.get(entry.guid);
            if (bone == null) continue;
            // New vectors and quaternions are built, so the transforms never share the animation's
            // objects.
            if (entry.position != null) bone.transform.position = new Vector3(entry.position.x, entry.position.y, entry.position.z);
            if (entry.rotation != null) bone.transform.rotation = new Quaternion(entry.rotation.w, entry.rotation.x, entry.rotation.y, entry.rotation.z);
            if (entry.scale != null) bone.transform.scale = new Vector3(entry.scale.x, entry.scale.y, entry.scale.z);
        }
    }

    /**
     * Walks all descendants depth first, not the object itself; of two with the same
     * DUPLICABLE_GUID, the one visited later wins.
     */
    private static void addBones(GameObject parent, Map<String, GameObject> bones) {
        for (GameObject child : parent.getChildren()) {
            bones.put(child.getGuid().DUPLICABLE_GUID, child);
            addBones(child, bones);
        }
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
