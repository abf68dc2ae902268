package com.obdetix.tinyboxing.Engines.Engine.VOS.World;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;
import com.obdetix.tinyboxing.Engines.Engine.VOS.World.Instantiates.InstantiateDic;
import com.obdetix.tinyboxing.Engines.Engine.VOS.World.Settings.LigthSettings;
import com.obdetix.tinyboxing.Engines.Engine.VOS.World.Settings.PhysicsSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A world: its root GameObjects with their light and physics settings.
 */
public class Scene {

    /**
     * Saved by serialize as "gameObjects", each in the form GameObject.serialize gives.
     */
    public List<GameObject> gameObjects = new ArrayList<>();
    @Expose
    private LigthSettings ligthSettings = new LigthSettings();
    @Expose
    private PhysicsSettings physicsSettings = new PhysicsSettings();

    /**
     * Objects waiting to join the world; any thread may add, the frame drains it.
     */
    public transient List<InstantiateDic> toInstantiate = Collections.synchronizedList(new ArrayList<InstantiateDic>());

    /**
     * The number of objects the last world update walked.
     */
    public transient int ObjCount;

    public LigthSettings getLigthSettings() {
        return ligthSettings;
    }

    public PhysicsSettings getPhysicsSettings() {
        return physicsSettings;
    }

    /**
     * The world file's form: the light and physics settings, and the objects in the form
     * GameObject.serialize gives.
     */
    public JsonElement serialize(Context context) {
        JsonObject json = Core.classExporter.getBuilder().toJsonTree(this).getAsJsonObject();
        JsonArray objects = new JsonArray();
        for (GameObject gameObject : gameObjects) {
            objects.add(gameObject.serialize(context));
        }
        json.add("gameObjects", objects);
        return json;
    }
}
