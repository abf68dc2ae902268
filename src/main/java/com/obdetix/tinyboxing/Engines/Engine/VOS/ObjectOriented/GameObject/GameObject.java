package com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ComponentsV2.Component;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics.ObjectPhysics;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Scripts.ObjectScripts;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Transform.Transform;

import java.util.ArrayList;
import java.util.List;

/**
 * An object of the world: a transform, components and child objects. parent is set by the world
 * update walk.
 */
public class GameObject {

    @Expose
    public String name;
    @Expose
    public boolean enabled = true;
    @Expose
    public Transform transform = new Transform();
    @Expose
    private Guid guid = new Guid();
    @Expose
    private Editor editor = new Editor();
    /**
     * Saved by serialize as "components" and "children"; WorldController.loadGameObject reads them.
     */
    private ObjectComponents objectComponents = new ObjectComponents();
    private List<GameObject> children = new ArrayList<>();

    private transient ObjectPhysics objectPhysics = new ObjectPhysics();
    private transient ObjectScripts objectScripts = new ObjectScripts();

    public transient GameObject parent;

    public GameObject(String name) {
        this.name = name;
    }

    /**
     * Gson builds a loaded GameObject through this, so the field initialisers run.
     */
    private GameObject() {
    }

    public List<GameObject> getChildren() {
        return children;
    }

    public ObjectComponents getObjectComponents() {
        return objectComponents;
    }

    public ObjectPhysics getObjectPhysics() {
        return objectPhysics;
    }

    public ObjectScripts getObjectScripts() {
        return objectScripts;
    }

    public Editor getEditor() {
        return editor;
    }

    public Guid getGuid() {
        return guid;
    }

    /**
     * True for the editor's own helper objects, which are not part of the world; the player has none.
     */
    public boolean isEditor() {
        return false;
    }

    /**
     * True while this object and every parent of it are enabled.
     */
    public boolean isHierarchyActive() {
        return enabled && (parent == null || parent.isHierarchyActive());
    }

    /**
     * The object as JSON: its name, transform, components (each in the form its serialize gives,
     * which holds its serialized name) and children (in this same form).
     */
    public JsonElement serialize(Context context) {
        JsonObject json = Core.classExporter.getBuilder().toJsonTree(this).getAsJsonObject();
        objectPhysics.serialize(json);
        objectScripts.serialize(json);

        JsonArray components = new JsonArray();
        for (Component component : objectComponents.getComponentsList()) {
            components.add(component.serialize(context));
        }
        json.add("components", components);

        JsonArray childrenJson = new JsonArray();
        for (GameObject child : children) {
            childrenJson.add(child.serialize(context));
        }
        json.add("children", childrenJson);
        return json;
    }
}
