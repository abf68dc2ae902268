package com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.Physics;

import android.content.Context;

import com.google.gson.JsonObject;
import com.obdetix.tinyboxing.Core.Core;
import com.obdetix.tinyboxing.Engines.Engine.Engine;
import com.obdetix.tinyboxing.Engines.Engine.VOS.ObjectOriented.GameObject.GameObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The physics part of one GameObject: its physics controller, or none. It is saved with the
 * object under "physics", as the controller's @Expose fields and its class name under "type".
 */
public class ObjectPhysics {

    private static final Map<String, Class<? extends PhysicsController>> controllerClasses = new HashMap<>();

    static {
        controllerClasses.put("Rigidbody", Rigidbody.class);
        controllerClasses.put("Staticbody", Staticbody.class);
        controllerClasses.put("VehiclePhysics", VehiclePhysics.class);
    }

    public PhysicsController physicsController;

    /**
     * Runs in the world update, after the object's components.
     */
    public void prePhysics(GameObject gameObject, Engine engine) {
        if (physicsController != null) {
            physicsController.prePhysics(gameObject, engine);
        }
    }

    /**
     * Runs after a physics step: the controller ends the step's contacts, and a Rigidbody copies
     * the pose of its body into the object's Transform.
     */
    public void posPhysics(GameObject gameObject, Engine engine, Context context) {
        if (physicsController != null) {
            physicsController.posPhysics(gameObject);
        }
    }

    public void serialize(JsonObject json) {
        if (physicsController != null) {
            JsonObject physics = Core.classExporter.getBuilder().toJsonTree(physicsController).getAsJsonObject();
            physics.addProperty("type", physicsController.getClass().getSimpleName());
            json.add("physics", physics);
        }
    }

    /**
     * Reads the controller from the object's JSON; an unknown type is told through the console.
     */
    public void deserialize(JsonObject json, GameObject gameObject) {
        if (!json.has("physics")) {
            return;
        }
        JsonObject physics = json.getAsJsonObject("physics");
        String type = physics.has("type") ? physics.get("type").getAsString() : null;
        Class<? extends PhysicsController> controllerClass = controllerClasses.get(type);
        if (controllerClass == null) {
            Core.console.LogError("Unknown physics type of " + gameObject.name + ": " + type);
            return;
        }
        physicsController = Core.classExporter.getBuilder().fromJson(physics, controllerClass);
        physicsController.gameObject = gameObject;
    }
}
