/*
 * Holds a GameObject's NodeScripts in order, runs them one after another with this holder and the
 * object, and moves the list to and from JSON through Core.classExporter's builder.
 */
package com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Scripts;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.NodeScript.Executors.NodeScript;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The NodeScripts of one GameObject, saved with it as "nodeScripts".
 */
public class ObjectScripts {

    public List<NodeScript> nodeScripts = new ArrayList<>();

    /**
     * Runs each script once a frame while the object is active.
     */
    public void update(GameObject gameObject) {
        for (int i = 0; i < nodeScripts.size(); i++) {
            nodeScripts.get(i).run(this, gameObject);
        }
    }

    /**
     * An empty list writes no key, so loading such an object keeps the default empty list.
     */
    public void serialize(JsonObject json) {
        if (!nodeScripts.isEmpty()) {
            json.add("nodeScripts", Core.classExporter.getBuilder().toJsonTree(nodeScripts));
        }
    }

    public void deserialize(JsonObject json) {
        if (json.has("nodeScripts")) {
            // Replaces the whole list with the parsed one; without the key the current list is
            // kept.
            nodeScripts = Core.classExporter.getBuilder().fromJson(json.get("nodeScripts"), new TypeToken<List<NodeScript>>() {}.getType());
        }
    }
}
